/*
 * Points a BaseInfoLoader at the discount counties path, sending a POST request by default.
 */
package com.mirazo.loader;

public class DistrictForDiscountLoader extends BaseInfoLoader {
	public DistrictForDiscountLoader() {
		relativeUrl = "mobile/getCountysForDiscount";
	}
}
