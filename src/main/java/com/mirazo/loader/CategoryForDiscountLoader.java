/*
 * Points a BaseInfoLoader at the discount category path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CategoryForDiscountLoader extends BaseInfoLoader {
	public CategoryForDiscountLoader() {
		relativeUrl = "mobile/getCategoryForDiscount";
	}
}
