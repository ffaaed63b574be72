/*
 * Points a BaseInfoLoader at the discount cities path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CitiesForDiscountLoader extends BaseInfoLoader {
	public CitiesForDiscountLoader() {
		relativeUrl = "mobile/getCitysForDiscount";
	}
}
