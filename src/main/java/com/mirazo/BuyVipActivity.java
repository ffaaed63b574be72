/*
 * Static screen about buying a VIP account: layout, title bar and title only.
 */
package com.mirazo;

import android.os.Bundle;

/**
 * Static page on how to buy a VIP account.
 */
public class BuyVipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_vip);
		initViews();
		setTitle("购买VIP");
	}
}
