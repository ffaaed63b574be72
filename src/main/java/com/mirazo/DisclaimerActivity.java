/*
 * Static screen showing the disclaimer text: layout, title bar and title only.
 */
package com.mirazo;

import android.os.Bundle;

/**
 * Static text of the 《必采免责协议》.
 */
public class DisclaimerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		initViews();
		setTitle("《必采免责协议》");
	}
}
