/*
 * Fetches the help page with HelpTheNoviceLoader when the views are built and shows the response
 * as HTML in a WebView.
 */
package com.mirazo;

import android.os.Bundle;
import android.webkit.WebView;

import com.mirazo.loader.HelpTheNoviceLoader;
import com.mirazo.loader.InfoLoader;

public class UserHellp2Activity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_hellp2);

		initViews();

		setTitle("新手帮助");
	}

	@Override
	protected void initViews() {
		super.initViews();
		HelpTheNoviceLoader loader = new HelpTheNoviceLoader();
		loader.addLoaderListener(this);
		loader.load();
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The response is shown as UTF-8 HTML with a fixed base URL, against which its relative
		// links and resources are resolved.
		webView.loadDataWithBaseURL("http://www.site.example/", response, "text/html", "utf-8", null);
	}
}
