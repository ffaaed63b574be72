package com.mirazo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Static page on how to buy a VIP account; the only action is calling the service line.
 */
public class BuyVipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip);
		initViews();
		setTitle("购买VIP");
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
	}
}
