/*
 * Points a BaseInfoLoader at the province path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CityProvinceLoader extends BaseInfoLoader {
	public CityProvinceLoader() {
		relativeUrl = "mobile/getProvince";
	}
}
