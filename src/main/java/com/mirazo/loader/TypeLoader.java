/*
 * Points a BaseInfoLoader at the classification path, sending a POST request by default.
 */
package com.mirazo.loader;

public class TypeLoader extends BaseInfoLoader {
	public TypeLoader() {
		relativeUrl = "mobile/classification";
	}
}
