/*
 * Shows the detail of one rebate record and lets the user act on it. onCreate reads the rebate id
 * and a discount flag from the launching intent, builds the views and sends a detail request.
 * onSuccess is the listener for five loaders and tells their responses apart by loader identity.
 * The detail response fills the summary views, the goods list behind the adapter and the list
 * footer, and decides which action buttons appear. Each action button asks for confirmation, sends
 * its own request with the same uid and rebate id, and on errcode 0 reloads the detail so the
 * state and buttons refresh.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.OPCancelLoader;
import com.mirazo.loader.OPConfirmLoader;
import com.mirazo.loader.OPRebackLoader;
import com.mirazo.loader.OPRebateNowLoader;
import com.mirazo.loader.RebateInfoLoader;
import com.mirazo.model.Furniture;
import com.mirazo.model.Rebate;
import com.mirazo.util.StringUtils;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebateDetailActivity extends BaseActivity {
	
	/**
	 * Comes from the "rebate" intent extra and is sent as rebates_id in every request; when null
	 * or empty, loadData sends nothing.
	 */
	String rebateId;
	RebateInfoLoader loader;
	/**
	 * Backs whichever adapter is in use; it is cleared and refilled in place, so the adapter sees
	 * new rows only after notifyDataSetChanged.
	 */
	ArrayList<Rebate> rebates = new ArrayList<Rebate>();
	TextView rebateLabel,stateView,totalView,rebateView,orderNoView,orderTimeView,buyTimeView,personView,shopView;
	TextView buyDateLabel;
	ListView rebatesListView;
	/**
	 * Only one of the two adapters is created, chosen by isDiscount; the other stays null, so
	 * every use of them checks the same flag.
	 */
	AddRebateAdapter adapter;
	AddRebateAdapter3 adapter3;
	int currentIndex=-1;
	View footerView;
	Button cancelBtn,rebackBtn,rebateBtn,confirmBtn,helpBtn;
	OPCancelLoader cancelLoader;
	OPRebackLoader rebackLoader;
	OPRebateNowLoader rebateNowLoader;
	OPConfirmLoader confirmLoader;
	double goods_amount=0;
	int goods_count=0;
	Intent pIntent;
	/**
	 * Selects the labels, the adapter, how the rebate figure is computed and what the footer's
	 * buy-date field shows.
	 */
	boolean isDiscount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_detail);
		rebateId = this.getIntent().getStringExtra("rebate");
		isDiscount = this.getIntent().getBooleanExtra("discount",false);
		// initViews must run after isDiscount is read, because it branches on the flag when
		// labelling views and choosing the adapter.
		initViews();
		this.setTitle("特惠明细");
		pIntent = this.getIntent();
		loadData();
	}
	
	private void loadData(){
		// The old goods list stays until a detail response replaces it in onSuccess.
		// Without a rebate id no request is sent, so the screen keeps its blank views.
		if(rebateId==null || StringUtils.isEmpty(rebateId)){
			showToast("未找到特惠详情");
			return ;
		}
		// The detail loader is created once and reused; clearArgs drops the previous arguments so
		// a reload does not send duplicates.
		if(loader==null){
			loader = new RebateInfoLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("rebates_id", rebateId);
		loader.load();
	}

	@Override
	protected void initViews(){
		super.initViews();
		rebateLabel = (TextView)findViewById(R.id.rebateLabel);
		stateView = (TextView)findViewById(R.id.state);
		totalView = (TextView)findViewById(R.id.total);
		rebateView = (TextView)findViewById(R.id.rebate);
		LayoutInflater infalter=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached later as the list footer, so the order fields
		// scroll below the goods rows.
		footerView = infalter.inflate(R.layout.rebate_tail, null);
		buyDateLabel = (TextView)footerView.findViewById(R.id.buyDateLabel);
		if(isDiscount){
			rebateLabel.setText("折后金额:");
			buyDateLabel.setText("折上折码:");
		}
		orderNoView = (TextView)footerView.findViewById(R.id.orderNo);
		orderTimeView = (TextView)footerView.findViewById(R.id.orderDate);
		buyTimeView = (TextView)footerView.findViewById(R.id.buyDate);
		personView = (TextView)footerView.findViewById(R.id.person);
		shopView = (TextView)footerView.findViewById(R.id.shop);
		cancelBtn = (Button)findViewById(R.id.cancel);
		rebackBtn = (Button)findViewById(R.id.reback);
		rebateBtn = (Button)findViewById(R.id.rebateNow);
		confirmBtn = (Button)findViewById(R.id.confirm);
		helpBtn = (Button)findViewById(R.id.help);
		if(isDiscount){
			// ACTION_CALL dials at once, which Android allows only when the app holds the
			// call-phone permission; startActivity throws otherwise.
			footerView.findViewById(R.id.tableRow4).setVisibility(View.GONE);
			helpBtn.setVisibility(View.VISIBLE);
			helpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));  
		            startActivity(intent);
				}
			});
		}
		// Each action button follows the same pattern: a confirmation dialog, then a lazily
		// created loader registered with this activity so onSuccess can recognise its response by
		// reference.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(RebateDetailActivity.this)
                .setTitle("提示")
                .setMessage("您确定要取消返利么？")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	if(cancelLoader==null){
            				cancelLoader = new OPCancelLoader();
            				cancelLoader.addLoaderListener(RebateDetailActivity.this);
            			}
            			cancelLoader.clearArgs();
            			cancelLoader.addArg("uid", MirazoAPP.user.getUid());
            			cancelLoader.addArg("rebates_id", rebateId);
            			cancelLoader.load();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                }).show();
				
			}
		});
		// Return-of-goods request, with the same arguments as cancel; only its loader instance
		// differs.
		rebackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(RebateDetailActivity.this)
                .setTitle("提示")
                .setMessage("您确定要退货么？")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	if(rebackLoader==null){
            				rebackLoader = new OPRebackLoader();
            				rebackLoader.addLoaderListener(RebateDetailActivity.this);
            			}
            			rebackLoader.clearArgs();
            			rebackLoader.addArg("uid", MirazoAPP.user.getUid());
            			rebackLoader.addArg("rebates_id", rebateId);
            			rebackLoader.load();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                }).show();
				
			}
		});
		// Request for an immediate rebate, with the same uid and rebates_id arguments.
		rebateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(RebateDetailActivity.this)
                .setTitle("提示")
                .setMessage("您确定要申请立即返利么？")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	if(rebateNowLoader==null){
            				rebateNowLoader = new OPRebateNowLoader();
            				rebateNowLoader.addLoaderListener(RebateDetailActivity.this);
            			}
            			rebateNowLoader.clearArgs();
            			rebateNowLoader.addArg("uid", MirazoAPP.user.getUid());
            			rebateNowLoader.addArg("rebates_id", rebateId);
            			rebateNowLoader.load();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                }).show();
				
			}
		});
		// Confirms receipt of the goods; the request uses the same uid and rebates_id arguments.
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(RebateDetailActivity.this)
                .setTitle("提示")
                .setMessage("您要确认收货么？")
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    	if(confirmLoader==null){
            				confirmLoader = new OPConfirmLoader();
            				confirmLoader.addLoaderListener(RebateDetailActivity.this);
            			}
            			confirmLoader.clearArgs();
            			confirmLoader.addArg("uid", MirazoAPP.user.getUid());
            			confirmLoader.addArg("rebates_id", rebateId);
            			confirmLoader.load();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
                }).show();
				
			}
		});
		rebatesListView = (ListView)findViewById(R.id.list);
		// Older Android versions require addFooterView before setAdapter, so this call must stay
		// ahead of the adapter setup below.
		rebatesListView.addFooterView(footerView);
		if(isDiscount){
			adapter3 = new AddRebateAdapter3(rebates, RebateDetailActivity.this);
			rebatesListView.setAdapter(adapter3);
		}else{
			adapter = new AddRebateAdapter(rebates, RebateDetailActivity.this);
			rebatesListView.setAdapter(adapter);
		}
		rebatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer takes the position right after the last goods row, so this check
				// ignores taps on it; with 3 goods, tapping the footer gives position 3 and
				// nothing happens.
				if(position<rebates.size()){
					Rebate r = rebates.get(position);
					// Only the name, id and image are copied, so FurnitureActivity gets a partly
					// filled Furniture under the "furniture" key.
					Furniture f = new Furniture();
					f.setName(r.getGoodsName());
					f.setId(r.getGoodsId());
					f.setImageUrl(r.getImageUrl());
					Intent intent = new Intent(RebateDetailActivity.this,
							FurnitureActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("furniture", f);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// Responses are matched by loader reference; the detail loader, and any loader not listed
		// here, fall through to the final else.
		if(loader==cancelLoader){
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				// A non-zero errcode reads errmsg with getString, which throws when the key is
				// absent, so that case ends in the catch with the generic failure toast.
				if(errorCode==0){
					showToast("取消返利成功");
					this.loadData();
				}else{
					String msg= info.getString("errmsg");
					if(StringUtils.isEmpty(msg)){
						showToast("取消失败");
					}else{
						showToast("取消失败："+msg);
					}
				}
			} catch (Exception e) {
				showToast("取消失败");
			}
		}else if(loader==this.rebackLoader){
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if(errorCode==0){
					showToast("申请退货成功");
					this.loadData();
				}else{
					String msg= info.getString("errmsg");
					if(StringUtils.isEmpty(msg)){
						showToast("申请退货失败");
					}else{
						showToast("申请退货失败："+msg);
					}
				}
			} catch (Exception e) {
				showToast("申请退货失败");
			}
		}else if(loader==this.confirmLoader){
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if(errorCode==0){
					showToast("确认收货成功");
					this.loadData();
				}else{
					String msg= info.getString("errmsg");
					if(StringUtils.isEmpty(msg)){
						showToast("确认收货失败");
					}else{
						showToast("确认收货失败："+msg);
					}
				}
			} catch (Exception e) {
				showToast("确认收货失败");
			}
		}else if(loader==this.rebateNowLoader){
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if(errorCode==0){
					showToast("申请立即返利成功");
					this.loadData();
				}else{
					String msg= info.getString("errmsg");
					if(StringUtils.isEmpty(msg)){
						showToast("申请立即返利失败");
					}else{
						showToast("申请立即返利失败："+msg);
					}
				}
			} catch (Exception e) {
				showToast("申请立即返利失败");
			}
		}else{
			try{
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if(errorCode==0){
					// stateArr holds display names indexed by rebates_success; an out-of-range
					// index falls back to 0, so with 3 names and an index of 5 the first name
					// shows. An empty stateArr makes states[0] out of bounds, and the catch shows
					// the failure toast before any field is filled.
					JSONArray stateArry = info.getJSONArray("stateArr");
					int len = stateArry.length();
					String[] states = new String[len];
					for(int i=0;i<len;i++){
						states[i] = stateArry.optString(i, "");
					}
					JSONObject rebateInfo = info.getJSONObject("rebatesInfo");
					int stateIndex = rebateInfo.optInt("rebates_success", 0);
					if(stateIndex<0 || stateIndex>=len)
						stateIndex = 0;
					stateView.setText(states[stateIndex]);
					// The server times are in seconds and Date takes milliseconds, hence the
					// multiplication by 1000; a missing time becomes the epoch.
					String upload_time = Util.formatDate(new Date(rebateInfo.optLong("upload_time", 0)*1000));
					String buy_time = Util.formatDate(new Date(rebateInfo.optLong("buy_time", 0)*1000));
					double orders_amout = rebateInfo.optDouble("orders_amout", 0);
					double rebate_amout = rebateInfo.optDouble("rebates", 0);
					String shop_name = rebateInfo.optString("shop_name", "");
					String order_code = rebateInfo.optString("order_code", "");
					String buyer = rebateInfo.optString("buyer", "");
					String coupons_code = rebateInfo.optString("coupons_code", "");
					// goods_list is required and is read before the clear, so if it is missing the
					// previously shown goods stay.
					JSONArray goods = rebateInfo.getJSONArray("goods_list");
					rebates.clear();
					len = goods.length();
					for(int i=0;i<len;i++){
						JSONObject goodsInfo = goods.getJSONObject(i);
						Rebate r = new Rebate();
						r.setShop(shop_name);
						r.setGoodsId(goodsInfo.optString("goods_id", ""));
						r.setGoodsName(goodsInfo.optString("goods_name", ""));
						r.setBrand(goodsInfo.optString("brand", ""));
						r.setCategory(goodsInfo.optString("category", ""));
						r.setModel(goodsInfo.optString("model", ""));
						r.setPrice(goodsInfo.optDouble("price", 0));
						// A goods entry without "num" counts as one item.
						r.setCount(goodsInfo.optInt("num", 1));
						r.setImageUrl(goodsInfo.optString("image", ""));
						// Each row takes its own coupons_code from the goods entry, separate from
						// the order-level code that the footer shows in discount mode.
						r.setCouponsCode(goodsInfo.optString("coupons_code", ""));
						rebates.add(r);
					}
					// Amounts are doubles turned into text by concatenation, so 1200 shows as
					// "1200.0". In discount mode the second figure is the amount after the rebate:
					// orders 1200 and rebates 200 show "1000.0".
					totalView.setText(orders_amout+"");
					if(isDiscount)
						rebateView.setText((orders_amout-rebate_amout)+"");
					else
						rebateView.setText((rebate_amout)+"");
					// The list was refilled in place above, so the active adapter must be told in
					// order to redraw its rows.
					if(isDiscount)
						adapter3.notifyDataSetChanged();
					else
						adapter.notifyDataSetChanged();
					orderNoView.setText(order_code);
					orderTimeView.setText(upload_time);
					// Matches the relabelled footer: discount mode shows the order's coupon code
					// in place of the buy date.
					if(isDiscount)
						buyTimeView.setText(coupons_code);
					else
						buyTimeView.setText(buy_time);
					personView.setText(buyer);
					shopView.setText(shop_name);
					// Only the listed operations show their buttons, and unknown names are
					// ignored. A missing "operable" array throws after the other fields are
					// already filled.
					JSONArray opArray = rebateInfo.getJSONArray("operable");
					// All buttons are hidden first so that a reload after an action does not leave
					// a button from the earlier state visible.
					cancelBtn.setVisibility(View.GONE);
					rebackBtn.setVisibility(View.GONE);
					rebateBtn.setVisibility(View.GONE);
					confirmBtn.setVisibility(View.GONE);
					len = opArray.length();
					for(int i=0;i<len;i++){
						String s = opArray.optString(i, "");
						if("cancel_rebates".equals(s))
							cancelBtn.setVisibility(View.VISIBLE);
						else if("return_of_goods".equals(s))
							this.rebackBtn.setVisibility(View.VISIBLE);
						else if("rebates".equals(s))
							this.rebateBtn.setVisibility(View.VISIBLE);
						else if("confirm_receipt".equals(s))
							this.confirmBtn.setVisibility(View.VISIBLE);
					}
				}else{
					String msg= info.getString("errmsg");
					if(StringUtils.isEmpty(msg)){
						showToast("获取返利详情失败");
					}else{
						showToast("获取返利详情失败");
					}
				}
			}catch(Exception e){
				showToast("获取返利详情失败");
			}
		}
	}

}
