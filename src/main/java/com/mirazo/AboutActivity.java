/*
 * Shows the about page: the base activity's title bar, then a loader whose reply is put straight
 * into a WebView as HTML.
 */
package com.mirazo;

import android.os.Bundle;
import android.webkit.WebView;

import com.mirazo.loader.AboutMeLoader;
import com.mirazo.loader.InfoLoader;

/**
 * About page: the HTML returned by mobile/aboutMe in a WebView.
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		setTitle("关于我们");
	}

	/**
	 * The loader reports back to this activity, so the base class's progress dialog opens and
	 * closes around the request.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		AboutMeLoader loader = new AboutMeLoader();
		loader.addLoaderListener(this);
		loader.load();
	}

	/**
	 * Overrides the base string handler because this reply is HTML rather than JSON with an
	 * errcode, so no errcode check or error toast is applied.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The base URL lets relative links and images in the HTML resolve against the site; the
		// encoding is set in both places so the reply is read as UTF-8.
		webView.loadDataWithBaseURL("http://www.site.example/", response, "text/html", "utf-8", null);
	}
}
