/*
 * Menu screen in which each view starts another activity: rebateAll opens RebateBalanceActivity,
 * addBtn AddRebateActivity, detail RebateList2Activity, withdrawBtn WithdrawActivity,
 * withdrawHistory WithdrawListActivity and addDiscount AddDiscountActivity. The right title image
 * opens ErebateHelpActivity. onCreate sets the layout before initViews, which looks up each view
 * and wires its click listener.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class RebateBoardActivity extends BaseActivity {
	TextView rebateAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_board);
		// initViews must run after setContentView, since it finds its views in this layout.
		initViews();
		setTitle("特惠");
		setRightImage(R.drawable.ask);
	}
	
	@Override
	protected void rightAction() {
		Intent intent = new Intent(this,ErebateHelpActivity.class);
		startActivity(intent);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Only rebateAll is kept as a field; the other views are looked up locally. Each
		// findViewById result is used without a check, so every id must exist in
		// activity_rebate_board.
		rebateAll = (TextView) findViewById(R.id.rebateAll);
		rebateAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateBoardActivity.this,RebateBalanceActivity.class);
				RebateBoardActivity.this.startActivity(intent);
			}
		});
		
		View addBtn = findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateBoardActivity.this,AddRebateActivity.class);
				// Started for a result under request code 1025. The overridePendingTransition call
				// right after the start makes this transition slide in from the right instead of
				// using the default animation.
				RebateBoardActivity.this.startActivityForResult(intent, 1025);
				RebateBoardActivity.this.overridePendingTransition(R.anim.slide_in_right_to_left,
						R.anim.pin_stick);
			}
		});
		
		View detailBtn = findViewById(R.id.detail);
		detailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateBoardActivity.this,RebateList2Activity.class);
				RebateBoardActivity.this.startActivity(intent);				
			}
		});
		
		View withdrawBtn = findViewById(R.id.withdrawBtn);
		withdrawBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateBoardActivity.this,WithdrawActivity.class);
				RebateBoardActivity.this.startActivity(intent);									
			}
		});
		
		View withdrawHistortBtn = findViewById(R.id.withdrawHistory);
		withdrawHistortBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateBoardActivity.this,WithdrawListActivity.class);
				RebateBoardActivity.this.startActivity(intent);							
			}
		});
		
		View addDiscountBtn = findViewById(R.id.addDiscount);
		addDiscountBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateBoardActivity.this,AddDiscountActivity.class);
				RebateBoardActivity.this.startActivity(intent);									
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
