/*
 * Points a BaseInfoLoader at the send-code-by-phone path, sending a POST request by default.
 */
package com.mirazo.loader;

public class GetCodeByPhoneLoader extends BaseInfoLoader {
	public GetCodeByPhoneLoader() {
	    relativeUrl = "mobile/sendReCodeByPhone";
	}
}
