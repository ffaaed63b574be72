/*
 * Lists the two HTTP methods that BaseInfoLoader.load() chooses between; loaders start with POST.
 */
package com.mirazo.loader;

public enum RequestMethod {
	GET,POST
}
