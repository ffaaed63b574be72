/*
 * Points a BaseInfoLoader at the password reset path, sending a POST request by default.
 */
package com.mirazo.loader;

public class PasswordResetLoader extends BaseInfoLoader {
	public PasswordResetLoader() {
		relativeUrl = "mobile/passwordReset";
	}
}
