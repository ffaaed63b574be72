/*
 * Points a BaseInfoLoader at the uncollect path, sending a POST request by default.
 */
package com.mirazo.loader;

public class UncollectLoader extends BaseInfoLoader {
	public UncollectLoader() {
		relativeUrl = "mobile/unCollect";
	}
}
