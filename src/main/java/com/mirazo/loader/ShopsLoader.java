/*
 * Points a BaseInfoLoader at the shops path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ShopsLoader extends BaseInfoLoader {
	public ShopsLoader() {
	    relativeUrl = "mobile/shops";
	}
}
