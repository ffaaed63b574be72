/*
 * Points a BaseInfoLoader at the login path, sending a POST request by default.
 */
package com.mirazo.loader;

public class LoginLoader extends BaseInfoLoader {
	public LoginLoader() {
		relativeUrl = "mobile/login";
	}
}
