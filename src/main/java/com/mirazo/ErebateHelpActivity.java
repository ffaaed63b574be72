/*
 * Fetches the discount help text with DiscountDescriptionLoader when the views are set up, and
 * renders the HTML response in the layout's WebView.
 */
package com.mirazo;

import android.os.Bundle;
import android.webkit.WebView;

import com.mirazo.loader.DiscountDescriptionLoader;
import com.mirazo.loader.InfoLoader;

public class ErebateHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erebate_help);
		initViews();
		setTitle("特惠帮助");
	}

	@Override
	protected void initViews() {
		super.initViews();
		DiscountDescriptionLoader loader = new DiscountDescriptionLoader();
		loader.addLoaderListener(this);
		loader.load();
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The base URL lets relative links and images in the returned HTML resolve against that
		// site, and the response is decoded as UTF-8.
		webView.loadDataWithBaseURL("http://www.storefront.example/", response, "text/html", "utf-8", null);
	}

}
