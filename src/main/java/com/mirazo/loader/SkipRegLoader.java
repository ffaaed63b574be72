/*
 * Points a BaseInfoLoader at the skip-registration path, sending a POST request by default.
 */
package com.mirazo.loader;

public class SkipRegLoader extends BaseInfoLoader {
	public SkipRegLoader() {
		relativeUrl = "mobile/skipReg";
	}
}
