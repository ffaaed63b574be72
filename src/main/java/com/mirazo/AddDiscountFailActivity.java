/*
 * Shows why a discount request failed, together with three limits passed in the intent. The help
 * area starts a phone call, and the done area finishes with RESULT_OK.
 */
package com.mirazo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class AddDiscountFailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_discount_fail);
		initViews();
		setTitle("申请折上折");
	}

	@Override
	protected void initViews() {
		super.initViews();
		String msg = getIntent().getStringExtra("msg");
		TextView textView = (TextView) findViewById(R.id.failMsg);
		textView.setText(msg);

		// A missing extra defaults to 0.
		double month_category_limit = getIntent().getDoubleExtra(
				"month_category_limit", 0);
		double day_limit = getIntent().getDoubleExtra("day_limit", 0);
		double month_limit = getIntent().getDoubleExtra("month_limit", 0);

		TextView tv = (TextView) findViewById(R.id.total);
		// The monthly total is shown as a double, for example 1500.0. The other two values are
		// cast to int and truncated, so 3.7 shows as 3.
		tv.setText(String.valueOf(month_limit));

		tv = (TextView) findViewById(R.id.today);
		tv.setText(String.valueOf((int) day_limit));

		tv = (TextView) findViewById(R.id.month);
		tv.setText(String.valueOf((int) month_category_limit));

		View v = findViewById(R.id.help);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly, which needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});

		v = findViewById(R.id.done);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
