/*
 * Points a BaseInfoLoader at the contact list path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ContactsLoader extends BaseInfoLoader {
	public ContactsLoader() {
	    relativeUrl = "mobile/contactList";
	}
}
