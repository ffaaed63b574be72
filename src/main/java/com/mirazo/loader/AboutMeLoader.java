/*
 * Points a BaseInfoLoader at the about-me path, sending a POST request by default.
 */
package com.mirazo.loader;

public class AboutMeLoader extends BaseInfoLoader {
	public AboutMeLoader() {
		relativeUrl = "mobile/aboutMe";
	}
}
