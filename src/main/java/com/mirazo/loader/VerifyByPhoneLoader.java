/*
 * Points a BaseInfoLoader at the phone code verification path, sending a POST request by default.
 */
package com.mirazo.loader;

public class VerifyByPhoneLoader extends BaseInfoLoader {
	public VerifyByPhoneLoader() {
	    relativeUrl = "mobile/verifyReCodeByPhone";
	}
}
