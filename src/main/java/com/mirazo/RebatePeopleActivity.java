/*
 * Shows a fixed layout with no behaviour of its own; the options menu returns true without adding
 * items.
 */
package com.mirazo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class RebatePeopleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_people);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
