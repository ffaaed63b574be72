/*
 * Points a BaseInfoLoader at the collect path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CollectLoader extends BaseInfoLoader {
	public CollectLoader() {
		relativeUrl = "mobile/collect";
	}
}
