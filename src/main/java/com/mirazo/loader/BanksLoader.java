/*
 * Points a BaseInfoLoader at the banks path, sending a POST request by default.
 */
package com.mirazo.loader;

public class BanksLoader extends BaseInfoLoader {
	public BanksLoader() {
		relativeUrl = "mobile/banks";
	}
}
