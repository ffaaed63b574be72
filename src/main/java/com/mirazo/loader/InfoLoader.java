/*
 * Defines a configurable request: set its path, method, arguments and listeners, then call load to
 * send it and receive the results through the listeners.
 */
package com.mirazo.loader;

import java.util.Map;

public interface InfoLoader {
	void load();
	void load(String url);
	void setRequestMethod(RequestMethod method);
	void setRelativeUrl(String url);
	void addLoaderListener(LoaderListener listener);
	void removeLoaderListener(LoaderListener listener);
	void addArgs(Map<String, String> args);
	void addArg(String key, String value);
	boolean needEncode();
}
