/*
 * Shows the activity_rebate layout and reports the options menu as shown, without adding any items
 * to it.
 */
package com.mirazo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class RebateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
