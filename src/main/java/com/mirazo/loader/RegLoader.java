/*
 * Points a BaseInfoLoader at the registration path, sending a POST request by default.
 */
package com.mirazo.loader;

public class RegLoader extends BaseInfoLoader {
	public RegLoader() {
		relativeUrl = "mobile/reg";
	}
}
