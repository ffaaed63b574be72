/*
 * Points a BaseInfoLoader at the counties path, sending a POST request by default.
 */
package com.mirazo.loader;

public class DistrictLoader extends BaseInfoLoader {
	public DistrictLoader() {
		relativeUrl = "mobile/getCountys";
	}
}
