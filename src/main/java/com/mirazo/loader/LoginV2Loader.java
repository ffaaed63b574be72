/*
 * Points a BaseInfoLoader at the V2 login path, sending a POST request by default.
 */
package com.mirazo.loader;

public class LoginV2Loader extends BaseInfoLoader {
	public LoginV2Loader() {
	    relativeUrl = "mobile/loginForV2";
	}
}
