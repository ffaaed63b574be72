/*
 * Uses the same relative path as UpdateLoader and inherits all of BaseInfoLoader's request
 * handling.
 */
package com.mirazo.loader;

public class CheckUpdatesLoader extends BaseInfoLoader {
	public CheckUpdatesLoader() {
		relativeUrl = "mobile/checkForUpdates";
	}
}
