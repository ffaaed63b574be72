/*
 * Uses the same relative path as CheckUpdatesLoader and inherits all of BaseInfoLoader's request
 * handling.
 */
package com.mirazo.loader;

public class UpdateLoader extends BaseInfoLoader {
	public UpdateLoader() {
	    relativeUrl = "mobile/checkForUpdates";
	}
}
