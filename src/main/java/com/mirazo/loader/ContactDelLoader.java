/*
 * Points a BaseInfoLoader at the delete-contact path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ContactDelLoader extends BaseInfoLoader {
	public ContactDelLoader() {
		relativeUrl = "mobile/delContact";
	}
}
