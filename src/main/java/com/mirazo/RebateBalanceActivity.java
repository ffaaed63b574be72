/*
 * Fetches the user's account figures once, when the screen is created, and fills four text views
 * from the reply. The activity registers itself as the GetBalanceLoader's listener, and onSuccess
 * reads the figures from the reply's accountInfo object.
 */
package com.mirazo;

import android.os.Bundle;
import android.widget.TextView;

import com.mirazo.loader.GetBalanceLoader;
import com.mirazo.loader.InfoLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class RebateBalanceActivity extends BaseActivity {
	private TextView tvCountRebates, tvDiscount, tvMonthLimit, tvTotal;
	private GetBalanceLoader mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_balance);
		initViews();
		setTitle("余额");
		mLoader = new GetBalanceLoader();
		mLoader.addLoaderListener(this);
		// MirazoAPP.user must already be set before this screen opens, since its uid is read here.
		mLoader.addArg("uid", MirazoAPP.user.getUid());
		mLoader.load();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tvCountRebates = (TextView) findViewById(R.id.tvCountRebates);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		tvMonthLimit = (TextView) findViewById(R.id.tvMonthLimit);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
	}
	@Override
	public void onSuccess(InfoLoader loader, JSONObject info) {
		super.onSuccess(loader, info);
		try {
			JSONObject obj = info.getJSONObject("accountInfo");
			tvTotal.setText(obj.getString("total"));
			tvCountRebates.setText(obj.getString("countRebates"));
			tvDiscount.setText(obj.getString("discount"));
			tvMonthLimit.setText(obj.getString("monthLimit"));
		} catch (JSONException e) {
			showToast("请求失败");
		}
		
	}

}
