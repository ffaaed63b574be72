/*
 * Shows the user's rebate records one page at a time. onCreate builds the list with a hidden
 * load-more footer and requests page 1. onSuccess parses each JSON response, appends its records
 * to the shared rebates list and refreshes the adapter. mCurrentPage and mNextPage hold the paging
 * state between responses and footer clicks, so the footer is visible only while the server
 * reports a next page above the current one. Tapping a row opens its detail screen, and a
 * submitted record returned under request code 1025 is put at the top.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.RebateLoader;
import com.mirazo.model.Rebate;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateList2Activity extends BaseActivity {
	List<Rebate> rebates = new ArrayList<Rebate>();
	ListView rebatesListView;
	RebateAdapter adapter;
	RebateLoader loader;


	private int mCurrentPage = 1;
	/**
	 * -1 means no further page. Each response replaces it with pages.next, or resets it to -1 when
	 * that key is missing or not an integer.
	 */
	private int mNextPage = -1;
	private Button loadMoreButton;
	private View loadMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_list2);
		initViews();
		setTitle("特惠明细");
		loadData(mCurrentPage);
	}

	@Override
	protected void initViews() {
		super.initViews();

		loadMoreView = getLayoutInflater().inflate(R.layout.btn_loadmore, null);

		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing while no next page is known. The counter advances before the
				// request, so onSuccess compares the reply's next page with the page just asked
				// for.
				if (mNextPage > 0) {
					loadMoreButton.setText("加载中...");
					mCurrentPage = mNextPage;
					loadData(mCurrentPage);
				}
			}
		});

		rebatesListView = (ListView) findViewById(R.id.list);
		rebatesListView.addFooterView(loadMoreView);
		// The footer stays hidden until a response reports a later page.
		loadMoreView.setVisibility(View.GONE);
		adapter = new RebateAdapter(rebates, this);
		rebatesListView.setAdapter(adapter);
		rebatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Rebate r = rebates.get(position);
				Intent intent = new Intent(RebateList2Activity.this, RebateDetailActivity.class);
				intent.putExtra("rebate", r.getId());
				// Records of type 1 are flagged as discounts for the detail screen.
				intent.putExtra("discount", r.getType() == 1);
				startActivity(intent);
			}
		});
	}

	private void loadData(int page) {

		// The loader is built once and reused, so clearArgs must drop the previous page's
		// arguments before the new ones are added.
		if(loader==null){
			loader = new RebateLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("page", page+"");
		loader.load();
	}
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			JSONArray stateArry = info.getJSONArray("stateArr");
			int len = stateArry.length();
			String[] states = new String[len];
			for (int i = 0; i < len; i++) {
				states[i] = stateArry.optString(i, "");
			}

			JSONObject rebateInfo =  info.getJSONObject("rebatesList");


			JSONObject pages = rebateInfo.getJSONObject("pages");
			try {
				// Example: on page 1 a reply with next 2 shows the footer; a later reply without
				// next sets -1 and hides it.
				mNextPage = pages.getInt("next");
			} catch (JSONException e) {
				mNextPage = -1;
			}
			if (mNextPage > mCurrentPage) {
				loadMoreView.setVisibility(View.VISIBLE);
				loadMoreButton.setText("加载更多");
			} else {
				loadMoreView.setVisibility(View.GONE);
			}

			JSONArray rebateArray = rebateInfo.getJSONArray("result");
			int size = rebateArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = rebateArray.getJSONObject(i);
				Rebate r = new Rebate();
				// upload_time is in seconds, and Date takes milliseconds, so 1500000000 becomes
				// 1500000000000.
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
					// For type 1 the stored amount becomes the order amount minus the sent value:
					// consume 100 and rebates 85 give 15.
					r.setRebate(r.getConsume() - r.getRebate());
				}
				int mark = obj.optInt("rebates_success", 0);
				// An out-of-range state index falls back to the first label; with three labels, a
				// value of 5 uses states[0].
				if (mark < 0 || mark >= len) {
					mark = 0;
				}
				r.setState(states[mark]);
				String s = obj.optString("operable", "");
				// At most one action flag is set per record, and an unknown or empty operable
				// value sets none.
				if ("cancel_rebates".equals(s)) {
					r.setCanCancel(true);
				}else if("return_of_goods".equals(s)){
					r.setCanReback(true);
				}else if("rebates".equals(s)){
					r.setCanRebate(true);
				}else if("confirm_receipt".equals(s)){
					r.setCanConfirm(true);
				}
				// Records are appended, so each loaded page extends the list rather than replacing
				// it.
				rebates.add(r);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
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

				// The submitted record is inserted at index 0 so it shows first.
				rebates.add(0,r);

				adapter.notifyDataSetChanged();
			}
		}
	}
}
