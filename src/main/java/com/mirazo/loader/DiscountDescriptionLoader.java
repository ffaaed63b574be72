/*
 * Points a BaseInfoLoader at the discount description path, sending a POST request by default.
 */
package com.mirazo.loader;

//折扣描述
public class DiscountDescriptionLoader extends BaseInfoLoader {
	public DiscountDescriptionLoader() {
		relativeUrl = "mobile/discountDescription";
	}
}
