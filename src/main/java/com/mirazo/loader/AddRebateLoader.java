/*
 * Points a BaseInfoLoader at the add-rebates path, sending a POST request by default.
 */
package com.mirazo.loader;

public class AddRebateLoader extends BaseInfoLoader {
	public AddRebateLoader() {
		relativeUrl = "mobile/addRebates";
	}
}
