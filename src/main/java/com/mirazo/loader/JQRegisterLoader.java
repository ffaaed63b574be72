/*
 * Points a BaseInfoLoader at the activation path, sending a POST request by default.
 */
package com.mirazo.loader;

public class JQRegisterLoader extends BaseInfoLoader {
	public JQRegisterLoader() {
		relativeUrl = "mobile/activation";
	}
}
