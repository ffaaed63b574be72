/*
 * Points a BaseInfoLoader at the shop maps path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ShopMapLoader extends BaseInfoLoader {
	public ShopMapLoader() {
	    relativeUrl = "mobile/shopMaps";
	}
}
