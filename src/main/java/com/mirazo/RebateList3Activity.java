/*
 * Shows the user's rebate total and a list of records, fetched in one request without paging.
 * onCreate lays out the list and buttons and calls loadData. onSuccess writes the total, converts
 * each JSON record into a Rebate in the shared rebates list and refreshes the adapter. The add
 * button opens an entry screen with request code 1025, and onActivityResult appends the record it
 * returns when submitted. The other buttons and the title's right image only open other screens.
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

public class RebateList3Activity extends BaseActivity {
	TextView rebateAll;
	List<Rebate> rebates = new ArrayList<Rebate>();
	ListView rebatesListView;
	RebateAdapter adapter;
	RebateLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_list3);
		initViews();
		setTitle("返利");
		setRightImage(R.drawable.ask);
		loadData();
	}
	@Override
	protected void rightAction() {
		// The right image set in onCreate opens a help screen through this override.
		Intent intent = new Intent(RebateList3Activity.this,FrebateHelpActivity.class);
		startActivity(intent);
	}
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
				Intent intent = new Intent(RebateList3Activity.this, RebateDetailActivity.class);
				// Only the record id goes to the detail screen; no discount flag is sent.
				intent.putExtra("rebate", r.getId());
				startActivity(intent);
			}
		});
		Button addBtn = (Button)findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateList3Activity.this,AddRebateActivity.class);
				// 1025 is the request code that onActivityResult checks before reading the result.
				startActivityForResult(intent, 1025);
			}
		});
		Button withdrawBtn = (Button)findViewById(R.id.withdrawBtn);
		withdrawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateList3Activity.this,WithdrawActivity.class);
				startActivity(intent);
			}
		});

		Button withdrawHistortBtn = (Button)findViewById(R.id.withdrawHistory);
		withdrawHistortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RebateList3Activity.this,WithdrawListActivity.class);
				startActivity(intent);
			}
		});
	}
	private void loadData() {
		// The loader is created once and reused; clearArgs removes earlier arguments before each
		// request.
		if(loader==null){
			loader = new RebateLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		// Besides the user id, this request sends a type argument of "2".
		loader.addArg("type", "2");
		loader.load();
	}
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			JSONObject accountInfo = info.getJSONObject("accountInfo");
			// getDouble throws when total is missing, so the whole response is abandoned in the
			// catch below.
			double all = accountInfo.getDouble("total");
			// The total is joined as a double, so 12.5 shows as ￥12.5 and 10 as ￥10.0.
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
				// upload_time is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, e.g. 1500000000 becomes 1500000000000.
				r.setDate(Util.formatDate(new Date(obj.optLong("upload_time", 0) * 1000)));
				r.setConsume(obj.optDouble("orders_amount", 0));
				// preferential_way is not read here, so the rebate amount is kept exactly as sent.
				r.setRebate(obj.optDouble("rebates", 0.d));
				r.setCount(obj.optInt("goods_num", 1));
				r.setImageUrl(obj.optString("image", ""));
				r.setShop(obj.optString("shop_name", ""));
				r.setId(obj.optString("rebates_id", ""));
				r.setGoodsName(obj.optString("goods_name", ""));

				int mark = obj.optInt("rebates_success", 0);
				// An index outside stateArr falls back to the first label; with three labels, a
				// value of 3 or -1 uses states[0].
				if (mark < 0 || mark >= len) {
					mark = 0;
				}
				r.setState(states[mark]);
				String s = obj.optString("operable", "");
				// Only the first matching operable value sets a flag; any other value leaves all
				// four unset.
				if ("cancel_rebates".equals(s)) {
					r.setCanCancel(true);
				}else if("return_of_goods".equals(s)){
					r.setCanReback(true);
				}else if("rebates".equals(s)){
					r.setCanRebate(true);
				}else if("confirm_receipt".equals(s)){
					r.setCanConfirm(true);
				}
				// Records are appended in response order.
				rebates.add(r);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This screen inflates the rebate_list menu into the options menu.
		getMenuInflater().inflate(R.menu.rebate_list, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1025&&resultCode==RESULT_OK&&data!=null){
			boolean submited = data.getBooleanExtra("submit", false);
			if(submited){
				Rebate r = (Rebate)data.getSerializableExtra("rebate");
				// The returned record is appended after the loaded ones.
				rebates.add(r);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
