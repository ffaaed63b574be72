/*
 * Points a BaseInfoLoader at the phone verification code path, sending a POST request by default.
 */
package com.mirazo.loader;

public class GetPhoneVCodeLoader extends BaseInfoLoader {
	public GetPhoneVCodeLoader() {
		this.relativeUrl = "mobile/SendPhoneVcode";
	}
}
