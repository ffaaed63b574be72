/*
 * Shows the user's rebate total and all their records, loaded in one request that sends only the
 * user id. onCreate lays out the list and action buttons and calls loadData. onSuccess writes the
 * total, converts each JSON record into a Rebate in the shared rebates list, recomputing the
 * amount for discount records, and refreshes the adapter. The add button uses request code 1025,
 * and onActivityResult puts a submitted record at the top. The other buttons and the right image
 * only open other screens.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.RebateLoader;
import com.mirazo.model.Rebate;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebateListActivity extends BaseActivity {
	TextView rebateAll;
	List<Rebate> rebates = new ArrayList<Rebate>();
	ListView rebatesListView;
	RebateAdapter adapter;
	RebateLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_list);
		initViews();
		setTitle("特惠");
		setRightImage(R.drawable.ask);
		loadData();
	}
	@Override
	protected void rightAction() {
		// The right image set in onCreate opens a help screen.
		Intent intent = new Intent(RebateListActivity.this,RebateHelpActivity.class);
		startActivity(intent);
	};
	@Override
	protected void initViews() {
		super.initViews();
		rebateAll = (TextView) findViewById(R.id.rebateAll);

		rebatesListView = (ListView) findViewById(R.id.list);
		adapter = new RebateAdapter(rebates, this);
		rebatesListView.setAdapter(adapter);
		rebatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Rebate r = rebates.get(position);
				Intent intent = new Intent(RebateListActivity.this, RebateDetailActivity.class);
				intent.putExtra("rebate", r.getId());
				// Type 1 records open the detail screen with the discount flag set to true.
				intent.putExtra("discount", r.getType() == 1);
				startActivity(intent);
			}
		});
		Button addBtn = (Button)findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateListActivity.this,AddRebateActivity.class);
				// 1025 ties this launch to the check in onActivityResult.
				startActivityForResult(intent, 1025);
			}
		});
		Button withdrawBtn = (Button)findViewById(R.id.withdrawBtn);
		withdrawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateListActivity.this,WithdrawActivity.class);
				startActivity(intent);
			}
		});

		Button withdrawHistortBtn = (Button)findViewById(R.id.withdrawHistory);
		withdrawHistortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateListActivity.this,WithdrawListActivity.class);
				startActivity(intent);
			}
		});

		Button addDiscountBtn = (Button)findViewById(R.id.addDiscount);
		addDiscountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The discount entry screen is started without a request code, so nothing it
				// returns reaches onActivityResult.
				Intent intent = new Intent(RebateListActivity.this,AddDiscountActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		// The loader is reused across calls; clearArgs ensures only the user id is sent.
		if(loader==null){
			loader = new RebateLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.load();
	}
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			JSONObject accountInfo = info.getJSONObject("accountInfo");
			// A missing total throws, which skips the whole response in the catch below.
			double all = accountInfo.getDouble("total");
			// Joining a double gives text such as ￥12.5, or ￥10.0 for a whole amount.
			rebateAll.setText("￥"+all);

			JSONArray stateArry = info.getJSONArray("stateArr");
			int len = stateArry.length();
			String[] states = new String[len];
			for (int i = 0; i < len; i++) {
				states[i] = stateArry.optString(i, "");
			}

			JSONObject rebateInfo =  info.getJSONObject("rebatesList");
			JSONArray rebateArray = rebateInfo.getJSONArray("result");
			int size = rebateArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = rebateArray.getJSONObject(i);
				Rebate r = new Rebate();
				// Seconds are scaled to milliseconds for Date: 1500000000 becomes 1500000000000.
				r.setDate(Util.formatDate(new Date(obj.optLong("upload_time", 0) * 1000)));
				r.setConsume(obj.optDouble("orders_amount", 0));
				r.setRebate(obj.optDouble("rebates", 0.d));
				r.setCount(obj.optInt("goods_num", 1));
				r.setImageUrl(obj.optString("image", ""));
				r.setShop(obj.optString("shop_name", ""));
				r.setId(obj.optString("rebates_id", ""));
				r.setGoodsName(obj.optString("goods_name", ""));
				r.setType(obj.optInt("preferential_way", 0));
				if (r.getType() == 1) {
					// For a discount (type 1) the shown amount becomes orders_amount minus
					// rebates; 100 and 85 give 15.
					r.setRebate(r.getConsume() - r.getRebate());
				}

				int mark = obj.optInt("rebates_success", 0);
				// Indexes outside stateArr use the first label; with two labels, a value of 2 maps
				// to states[0].
				if (mark < 0 || mark >= len) {
					mark = 0;
				}
				r.setState(states[mark]);
				String s = obj.optString("operable", "");
				// Each record gets at most one action flag; unmatched values leave all unset.
				if ("cancel_rebates".equals(s)) {
					r.setCanCancel(true);
				}else if("return_of_goods".equals(s)){
					r.setCanReback(true);
				}else if("rebates".equals(s)){
					r.setCanRebate(true);
				}else if("confirm_receipt".equals(s)){
					r.setCanConfirm(true);
				}
				// Rows keep the order of the result array.
				rebates.add(r);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			// A parse error stops the loop and skips the adapter refresh; rows already appended
			// stay in rebates.
			e.printStackTrace();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1025&&resultCode==RESULT_OK&&data!=null){
			boolean submited = data.getBooleanExtra("submit", false);
			if(submited){
				Rebate r = (Rebate)data.getSerializableExtra("rebate");

				// Index 0 puts the newly submitted record at the top of the list.
				rebates.add(0,r);

				adapter.notifyDataSetChanged();
			}
		}
	}
}
