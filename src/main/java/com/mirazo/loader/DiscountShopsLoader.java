/*
 * Points a BaseInfoLoader at the discount shops path, sending a POST request by default.
 */
package com.mirazo.loader;

public class DiscountShopsLoader extends BaseInfoLoader {
	public DiscountShopsLoader() {
		relativeUrl = "mobile/discountShops";
	}
}
