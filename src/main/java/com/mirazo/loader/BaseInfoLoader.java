/*
 * Sends one HTTP request per load call to a shared server and passes the outcome to registered
 * listeners. Callers add arguments, pick a method and register LoaderListener objects, then call
 * load; subclasses only set the relative path in their constructors. The request URL is the base
 * URL plus that path, and the argument map becomes the request parameters. The library's callbacks
 * are forwarded to onStart, onSuccess or onFailure, and onFinish, and each of these loops over the
 * listeners.
 */
package com.mirazo.loader;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseInfoLoader implements InfoLoader {
	private List<LoaderListener> listeners = new ArrayList<LoaderListener>();
	/**
	 * This is read once when the class loads, so setting the system property later does not change
	 * the base URL.
	 */
	private static final String base_url = System.getProperty("mirazo.base_url", "https://www.rebate-service.example/");
	protected String relativeUrl;
	protected RequestMethod method = RequestMethod.POST;
	protected HashMap<String, String> args = new HashMap<String, String>();
	/**
	 * A single client is shared by every instance of every subclass.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The library holds a response handler only weakly, so loaders waiting for a reply and their
	 * handlers are held here; otherwise a garbage collection before delivery drops the reply.
	 */
	private static List<BaseInfoLoader> loading = new ArrayList<BaseInfoLoader>();
	private AsyncHttpResponseHandler handler;
	protected RequestParams params;
	
	@Override
	public void addArgs(Map<String, String> args) {
		// Keys that are already present take the new values.
		this.args.putAll(args);
	}

	@Override
	public void addArg(String key, String value) {
		args.put(key, value);
	}

	@Override
	public void addLoaderListener(LoaderListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<LoaderListener>();
		}
		listeners.add(listener);
	}
	
	public void clearArgs() {
		args.clear();
	}

	@Override
	public void removeLoaderListener(LoaderListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void load(String url) {
		// Unlike load(), this always sends a GET to the full URL it is given and ignores method
		// and relativeUrl. It neither stores the handler nor adds this loader to the pending list.
		RequestParams params = new RequestParams(args);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable ex, String msg) {
				BaseInfoLoader.this.onFailure(msg);
			}
			@Override
			public void onFinish() {
				BaseInfoLoader.this.onFinish();
			}
			@Override
			public void onStart() {
				BaseInfoLoader.this.onStart();
			}
			@Override
			public void onSuccess(String responseString) {
				BaseInfoLoader.this.onSuccess(responseString);
			}
		});
	}

	@Override
	public void load() {
		// The loader stays in this list until onFinish removes it, which keeps the loader and its
		// handler reachable while the request is pending.
		loading.add(this);
		if (method == RequestMethod.GET) {
			RequestParams params = new RequestParams(args);
			client.get(base_url + relativeUrl, params, handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable ex, String msg) {
					BaseInfoLoader.this.onFailure(msg);
				}
				@Override
				public void onFinish() {
					BaseInfoLoader.this.onFinish();
				}
				@Override
				public void onStart() {
					BaseInfoLoader.this.onStart();
				}
				@Override
				public void onSuccess(String responseString) {
					BaseInfoLoader.this.onSuccess(responseString);
				}
			});
		} else if (method == RequestMethod.POST) {
			RequestParams params = new RequestParams(args);
			client.post(base_url + relativeUrl, params,
					handler = new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable ex, String msg) {
							BaseInfoLoader.this.onFailure(msg);
						}
						@Override
						public void onFinish() {
							BaseInfoLoader.this.onFinish();
						}
						@Override
						public void onStart() {
							BaseInfoLoader.this.onStart();
						}
						@Override
						public void onSuccess(String responseString) {
							BaseInfoLoader.this.onSuccess(responseString);
						}
					});

		}
	}

	@Override
	public void setRequestMethod(RequestMethod method) {
		this.method = method;
	}

	@Override
	public void setRelativeUrl(String relativeUrl) {
		this.relativeUrl = relativeUrl;
	}
	
	protected void onStart() {
		for (LoaderListener l : listeners) {
			l.onStartLoad(this);
		}
	}
	
	protected void onFinish() {
		// The removal runs before the listeners, so a listener that throws does not leave this
		// loader in the pending list.
		loading.remove(this);
		for (LoaderListener l : listeners) {
			l.onFinishLoad(this);
		}
	}
	
	protected void onFailure(String msg) {
		for (LoaderListener l : listeners) {
			l.onFailure(this, msg);
		}
	}
	
	protected void onSuccess(String responseString) {
		// A null body is treated as a failure: listeners get onFailure with a fixed message and
		// never get onSuccess.
		if (responseString == null) {
			onFailure("服务器请求失败");
		} else {
			for (LoaderListener l : listeners) {
				// Each listener receives the body with any leading byte order mark removed.
				l.onSuccess(this, BaseInfoLoader.stripBom(responseString));
			}
		}
	}

	public static String stripBom(String in) {
	    return (in != null && in.startsWith("\ufeff")) ? in.substring(1) : in;
	}

    @Override
    public boolean needEncode() {
        return true;
    }
	
}
