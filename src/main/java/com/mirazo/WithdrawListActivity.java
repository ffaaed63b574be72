/*
 * Withdrawal history screen: onCreate builds the list with an adapter over the withdraws field,
 * then requests the current user's records by uid. The reply carries stateArr, a list of state
 * labels, and withdrawalRecords; each record becomes a Withdraw whose state is an index into those
 * labels. Records are appended to the same list object the adapter holds, so one
 * notifyDataSetChanged call shows them.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.WithdrawListLoader;
import com.mirazo.model.Withdraw;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawListActivity extends BaseActivity{
	ListView withdrawsListView;
	WidthdrawAdapter adapter;
	WithdrawListLoader loader;
	List<Withdraw> withdraws = new ArrayList<Withdraw>();
	List<String> states = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_list);
		initViews();
		setTitle("提现记录");
		loadData();
	}
	
	private void loadData(){
		if(loader == null){
			loader = new WithdrawListLoader();
			loader.addLoaderListener(this);
		}
		
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.load();
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		this.withdrawsListView = (ListView)findViewById(R.id.list);
		this.adapter = new WidthdrawAdapter(withdraws, this);
		withdrawsListView.setAdapter(adapter);
	}
	
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errCode = info.getInt("errcode");
			if(errCode == 0){
				JSONArray stateArrs = info.getJSONArray("stateArr");
				int length = stateArrs.length();
				for(int i = 0; i < length; i++){
					states.add(stateArrs.getString(i));
				}
				JSONArray array = info.getJSONArray("withdrawalRecords");
				length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					Withdraw withdraw = new Withdraw();
					withdraw.setNumber(obj.optDouble("amount", 0));
					// apply_time is multiplied by 1000 to get the milliseconds that Date takes,
					// and the 1000L literal keeps the product in long arithmetic. A missing time
					// gives 0.
					withdraw.setDate(Util.formatDate(new Date(1000L * obj.optLong("apply_time", 0))));
					int state = obj.optInt("state", 0);
					
					// unknown states fall back to the first state label
					if(state >= 0 && state  < states.size()){
						withdraw.setState(state);
					}else{
						withdraw.setState(0);
					}
				
					
					withdraw.setStateStr(states.get(withdraw.getState()));
					withdraws.add(withdraw);
				}
				
				adapter.notifyDataSetChanged();
				
			} else {
				showToast("加载提现记录失败");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
