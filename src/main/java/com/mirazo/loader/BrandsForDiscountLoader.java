/*
 * Points a BaseInfoLoader at the discount brands path, sending a POST request by default.
 */
package com.mirazo.loader;

public class BrandsForDiscountLoader extends BaseInfoLoader {
	public BrandsForDiscountLoader() {
		relativeUrl = "mobile/getBrandsForDiscount";
	}
}
