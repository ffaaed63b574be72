/*
 * Shows a paged list of goods fetched from the server and tracks the device location for
 * subclasses. loadData asks getLoaderArgs for the request arguments and hands them to a reusable
 * GoodsLoader, which reports back to onSuccess. onSuccess turns the JSON array into Furniture
 * items, appends them to the shared goods list, advances page and shows or hides the load-more
 * footer. initViews must run before loadData or onSuccess, because it creates the adapter and the
 * footer. Location fixes arrive every 5 seconds once initLocationManager has run, and
 * requestLocation makes the next successful fix call the onLoctionChange hook.
 */
package com.mirazo;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.mirazo.loader.GoodsLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Furniture;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base activity for paged goods lists with Baidu location support.
 */
public abstract class AbstractGoodsActivity extends BaseActivity {

	/**
	 * Used both for the request offset and to judge whether more pages may exist: a reply of
	 * exactly 10 items shows the load-more footer.
	 */
	protected static final int pageSize = 10;
	List<Furniture> goods = new ArrayList<Furniture>();
	GoodsLoader loader;
	GoodsAdapter adapter;
	/**
	 * Number of pages received so far; onSuccess increments it and reloadData resets it to 0.
	 */
	int page = 0;
	ListView goodsListView;
	protected Button loadMoreButton;
	protected View loadMoreView;
	/**
	 * When true, every parsed item is given type 1.
	 */
	boolean etype;

	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	boolean isRequest = false;// 是否手动触发请求定位

	LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void noMoreData() {
		loadMoreView.setVisibility(View.GONE);
	}

	@Override
	protected void initViews() {
		super.initViews();
		goodsListView = (ListView) findViewById(R.id.list);
		loadMoreView = getLayoutInflater().inflate(
				R.layout.btn_loadmore, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("加载中...");
				loadData();
			}
		});
		// The footer is added before setAdapter, which older Android versions require, and stays
		// hidden until a full page arrives.
		goodsListView.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
		adapter = new GoodsAdapter(goods, this);
		goodsListView.setAdapter(adapter);
		goodsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer row also reaches this listener; with 10 goods its position is
						// 10, so 10 < 11 returns here.
						if (goods == null || goods.isEmpty()
								|| goods.size() < position + 1) {
							return;
						}
						Furniture f = goods.get(position);
						Intent intent = new Intent(AbstractGoodsActivity.this,
								FurnitureActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("furniture", f);
						intent.putExtras(b);
						startActivity(intent);
					}
				});
	}

	/**
	 * The loader is created once and reused, and its arguments are cleared on every call so an old
	 * offset never lingers. A subclass returning null arguments skips the request.
	 */
	protected void loadData() {
		if (loader == null) {
			loader = new GoodsLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		HashMap<String, String> args = getLoaderArgs();
		if (args != null) {
			loader.addArgs(args);
			loader.load();
		}
	}
	
	/**
	 * Resetting page and the list first makes the next request start at offset 0.
	 */
	protected void reloadData() {
		page = 0;
		goods.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	protected HashMap<String, String> getLoaderArgs() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("city", MirazoAPP.city);
		// Page 2 gives offset 20.
		args.put("offset", String.valueOf(page * pageSize));
		return args;
	}

	protected void initLocationManager(){
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONArray goodsArray = new JSONArray(response);
			int size = goodsArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = goodsArray.getJSONObject(i);
				Furniture f = new Furniture();
				if (etype) {
					f.setType(1);
				}
				f.setId(obj.getString("goods_id"));
				f.setName(obj.getString("goods_name"));
				f.setDescription(obj.optString("description", ""));
				f.setDiscount((float) obj.getDouble("rebates"));
				f.setImageUrl(obj.getJSONObject("image").getString("storage"));
				goods.add(f);
			}
			// Reached only if every item parsed; on an exception page stays the same and the
			// footer is hidden.
			page++;
			if (size == pageSize) {
				loadMoreView.setVisibility(View.VISIBLE);
				loadMoreButton.setText("加载更多");
			} else {
				noMoreData();
			}
			// An empty first page tells the user that nothing matched.
			if (page == 1 && size == 0) {
				showToast("没有此类特惠商品");
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			noMoreData();
			e.printStackTrace();
		}
	}

	public void requestLocation() {
		// The flag is set before the check, so the next successful fix, requested or periodic,
		// calls onLoctionChange.
		isRequest = true;
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
			Toast.makeText(getApplicationContext(), "正在定位……", Toast.LENGTH_LONG).show();
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null or failed fix leaves locData holding its previous values.
			if (Util.isFailedFix(location)){
				Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_LONG).show();
				return;			
			}
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// The flag is cleared here, so only the first successful fix after a request triggers
			// onLoctionChange.
			if (isRequest) {
				isRequest = false;
				onLoctionChange();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Empty by default; subclasses override it to react to a requested fix.
	 */
	protected void onLoctionChange() {
		
	}
}
