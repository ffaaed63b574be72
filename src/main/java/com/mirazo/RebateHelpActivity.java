/*
 * Shows a static help screen about applying for a rebate, with only its layout and title set and
 * no menu items.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;

public class RebateHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_help);
		initViews();
		this.setTitle("如何申请返利");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
