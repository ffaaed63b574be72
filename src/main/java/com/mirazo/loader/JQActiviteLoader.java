/*
 * Points a BaseInfoLoader at the poll-code check path, sending a POST request by default.
 */
package com.mirazo.loader;

public class JQActiviteLoader extends BaseInfoLoader {
	public JQActiviteLoader() {
		relativeUrl = "mobile/checkPollCode";
	}
}
