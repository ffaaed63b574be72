/*
 * Points a BaseInfoLoader at the add-contact path, sending a POST request by default.
 */
package com.mirazo.loader;

public class AddContactLoader extends BaseInfoLoader {
	public AddContactLoader() {
		relativeUrl = "mobile/addContact";
	}
}
