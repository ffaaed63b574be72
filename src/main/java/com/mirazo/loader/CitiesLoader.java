/*
 * Points a BaseInfoLoader at the cities path, sending a POST request by default.
 */
package com.mirazo.loader;

public class CitiesLoader extends BaseInfoLoader {
	public CitiesLoader() {
		relativeUrl = "mobile/citys";
	}
}
