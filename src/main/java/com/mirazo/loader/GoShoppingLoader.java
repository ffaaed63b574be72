/*
 * Points a BaseInfoLoader at the go-shopping path, sending a POST request by default.
 */
package com.mirazo.loader;

public class GoShoppingLoader extends BaseInfoLoader {
	public GoShoppingLoader() {
		relativeUrl = "mobile/goShopping";
	}
}
