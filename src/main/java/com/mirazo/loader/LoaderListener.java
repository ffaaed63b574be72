/*
 * Receives a loader's request events; each callback gets the loader itself, so one listener can
 * serve several loaders.
 */
package com.mirazo.loader;

public interface LoaderListener {
	void onStartLoad(InfoLoader loader);
	void onFinishLoad(InfoLoader loader);
	void onFailure(InfoLoader loader, String msg);
	void onSuccess(InfoLoader loader, String responseString);
}
