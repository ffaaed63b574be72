/*
 * Points a BaseInfoLoader at the collect-list path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CollectListLoader extends BaseInfoLoader {
	public CollectListLoader() {
	    relativeUrl = "mobile/collectList";
	}
}
