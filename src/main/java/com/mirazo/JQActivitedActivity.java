/*
 * Screen shown after activation: it hides the title bar's left button and finishes when the done
 * button is tapped, so the title bar offers no other way back from this point.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class JQActivitedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jqactivited);
		initViews();
		setTitle("激活");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		View leftButton = findViewById(R.id.titleLeft);
		leftButton.setVisibility(View.GONE);
		Button b = (Button) findViewById(R.id.done);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
