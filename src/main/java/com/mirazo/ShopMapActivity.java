/*
 * Shows a Baidu map of the shops that stock the goods whose ids come in the "goods" intent extra,
 * with a matching expandable shop list. onCreate builds the views, starts the location client with
 * a my-location overlay, and requests a fix. The first successful fix after that request calls
 * loadShops, which sends the city, the goods ids and the converted coordinates to
 * GoShoppingLoader. onSuccess fills the shared shops list, builds one marker per shop in list
 * order, refreshes the adapter and selects the first shop. A marker tap or a group click goes
 * through shopClick, which sets currentShop and moves the single name bubble whose arrow opens an
 * external map app.
 */
package com.mirazo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.locutil.CoordinateTransfer;
import com.baidu.locutil.LocPoint;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mirazo.loader.GoShoppingLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.ShopMapLoader;
import com.mirazo.model.Furniture;
import com.mirazo.model.Shop;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMapActivity extends BaseActivity {
	ShopMapLoader loader;
	ShopAdapter2 adapter;
	MapView mMapView = null;
	Shop currentShop;
	/**
	 * Goods ids from the intent; when null or empty, loadShops sends no request and the map shows
	 * only the user's position.
	 */
	List<String> goods_ids;
	GoShoppingLoader shoppingLoader;

	private View popView;

	/**
	 * Marker overlay created by initOverlay; its item indexes follow the order of shops.
	 */
	private MyOverlay mOverlay = null;
	/**
	 * Created only in initOverlay, so before shops load a tap on open map leaves the bubble in
	 * place.
	 */
	private PopupOverlay pop = null; // 弹出泡泡图层

	private MapView.LayoutParams layoutParam = null;
	private OverlayItem mCurItem = null;

	/**
	 * The adapter holds this same list instance, so notifyDataSetChanged after appending shows the
	 * new shops; list positions, marker indexes and group positions all index into it.
	 */
	List<Shop> shops = new ArrayList<Shop>();

	LocationClient mLocClient;
	LocationManager locationManager;
	/**
	 * Shared with myLocationOverlay and filled by each successful fix; loadShops reads its
	 * longitude and latitude, so it must run only after a fix.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	ExpandableListView shopListView;
	TextView shopTitle, shopNameView;
	ImageView goThere;

	TextView factoryTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_map);
		goods_ids = getIntent().getStringArrayListExtra("goods");
		initViews();
		setTitle("地图");
		initLocationManager();
		// Must come after initLocationManager, which creates mLocClient. The fix that answers this
		// request is what starts loadShops.
		requestLocation();
	}

	/**
	 * The loader and its listener are created once; clearArgs empties the previous arguments so a
	 * repeated load does not carry old ones.
	 */
	private void loadShops() {
		if (shoppingLoader == null) {
			shoppingLoader = new GoShoppingLoader();
			shoppingLoader.addLoaderListener(this);
		}
		if (goods_ids != null && goods_ids.size() > 0) {
			shoppingLoader.clearArgs();
			// The ids are sent as one JSON string, e.g. ["12","34"].
			JSONArray array = new JSONArray(goods_ids);

			shoppingLoader.addArg("city", MirazoAPP.city);
			shoppingLoader.addArg("goods_list", array.toString());
			// locData holds bd09ll coordinates (set in initLocationManager); transfer converts
			// them, and X is sent as longitude and Y as latitude, matching the argument order.
			LocPoint p = transfer.coordinates_transfer(locData.longitude, locData.latitude);
			shoppingLoader.addArg("longitude", String.valueOf(p.getX()));
			shoppingLoader.addArg("latitude", String.valueOf(p.getY()));
			shoppingLoader.load();
		}
	}

	/**
	 * Builds a Shop the same way as the loop in onSuccess, but without goods count or goods.
	 * optString falls back to "", so a missing part adds nothing: city "A", no county, street "B"
	 * gives address "AB", with no separator.
	 */
	public Shop parseShop(JSONObject obj) {
		Shop s = new Shop();
		s.setName(obj.optString("name", ""));
		s.setCity(obj.optString("city", ""));
		s.setCountry(obj.optString("county", ""));
		s.setStreet(obj.optString("street", ""));
		s.setLatitude(obj.optDouble("latitude", 0));
		s.setLongitude(obj.optDouble("longitude", 0));

		StringBuffer address = new StringBuffer();
		if (s.getCity() != null) {
			address.append(s.getCity());
		}
		if (s.getCountry() != null) {
			address.append(s.getCountry());
		}
		if (s.getStreet() != null) {
			address.append(s.getStreet());
		}

		s.setAddress(address.toString());

		return s;
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONArray array = (new JSONObject(response)).getJSONArray("shopList");

			int size = array.length();

			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				Shop s = new Shop();
				s.setName(obj.optString("name", ""));
				s.setCity(obj.optString("city", ""));
				s.setCountry(obj.optString("county", ""));
				s.setStreet(obj.optString("street", ""));
				s.setLatitude(obj.optDouble("latitude", 0));
				s.setLongitude(obj.optDouble("longitude", 0));
				// A missing goods_count becomes 0.
				s.setGoodsCount(obj.optInt("goods_count", 0));

				StringBuffer address = new StringBuffer();
				if (s.getCity() != null) {
					address.append(s.getCity());
				}
				if (s.getCountry() != null) {
					address.append(s.getCountry());
				}
				if (s.getStreet() != null) {
					address.append(s.getStreet());
				}

				s.setAddress(address.toString());

				shops.add(s);

				// goodsList is optional; each entry becomes a Furniture with only its id and name.
				JSONArray goodsList = obj.optJSONArray("goodsList");
				if (goodsList != null) {
					int len = goodsList.length();
					for (int j = 0; j < len; j++) {
						JSONObject fObj = goodsList.getJSONObject(j);
						Furniture f = new Furniture();
						f.setId(fObj.optString("goods_id"));
						f.setName(fObj.optString("goods_name"));

						s.addGoods(f);
					}
				}
			}
			// Checked after the loop, so with zero shops no overlay is built and nothing is
			// selected.
			if (size == 0) {
				showToast("您查看的商品在本市没有店铺");
				return;
			}
			// The overlay must be built from the finished list before shopClick centers the map on
			// the first shop.
			initOverlay();
			adapter.notifyDataSetChanged();
			shopClick(shops.get(0));
		} catch (Exception e) {
			showToast("未找到店铺");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Inflated once and reused; shopClick moves it to each selected shop instead of creating a
		// new bubble.
		popView = getLayoutInflater().inflate(R.layout.map_overlay, null);
		shopNameView = (TextView) popView.findViewById(R.id.shopName);
		goThere = (ImageView) popView.findViewById(R.id.mapRightArrow);
		goThere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentShop != null) {
					openMap(currentShop);
				}
			}
		});
		shopTitle = (TextView) findViewById(R.id.shopListTitle);
		shopListView = (ExpandableListView) findViewById(R.id.list);
		adapter = new ShopAdapter2(shops, this);
		shopListView.setAdapter(adapter);
		shopListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView list, View view, int groupPosition, long id) {
				Shop s = shops.get(groupPosition);
				shopClick(s);
				return false;
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(16);
	}

	public void initOverlay() {
		// Items are added in the order of shops, so marker index i in onTap maps to shops.get(i).
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
		for (Shop shop : shops) {
			// GeoPoint takes microdegrees; a latitude of 31.2304 becomes 31230400, with any
			// further digits cut off by the int cast.
			GeoPoint pt = new GeoPoint((int) (shop.getLatitude() * 1E6), (int) (shop.getLongitude() * 1E6));
			OverlayItem item = new OverlayItem(pt, shop.getName(), "");
			item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item);
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// The popup listener ignores clicks; pop is used only to hide the popup on a tap on open
		// map.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {

			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	private void openMap(final Shop shop) {
		// geo:lat,lng is handled by whichever map app is installed. If none is installed,
		// startActivity throws ActivityNotFoundException and a message is shown.
		Uri uri = Uri.parse("geo:" + shop.getLatitude() + "," + shop.getLongitude());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "未找到地图应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The bubble is removed before it is added back, because adding a view that still has a parent
	 * throws. Its layout anchors it BOTTOM_CENTER at the shop point with a -60 pixel vertical
	 * offset, so it sits above the marker.
	 */
	protected void shopClick(Shop shop) {
		currentShop = shop;
		GeoPoint ptCenter = new GeoPoint((int) (shop.getLatitude() * 1E6), (int) (shop.getLongitude() * 1E6));
		mMapView.getController().setCenter(ptCenter);
		mMapView.removeView(popView);
		layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, ptCenter, 0, -60, MapView.LayoutParams.BOTTOM_CENTER);

		mMapView.addView(popView, layoutParam);
		shopNameView.setText(shop.getName());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// Returning true marks the tap as handled.
			OverlayItem item = getItem(index);
			mCurItem = item;

			Shop shop = shops.get(index);

			shopClick(shop);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				shopNameView.setText("");
				pop.hidePop();
				mMapView.removeView(popView);
			}
			return false;
		}

	}

	@Override
	protected void onPause() {
		// The MapView gets the activity's pause, resume, destroy and state calls so the map
		// follows the activity lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		// Stopping the client ends the periodic location callbacks once the map is destroyed.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Set by requestLocation and cleared by the first successful fix after it, so the periodic
	 * fixes move the location marker but load shops only once per request.
	 */
	boolean isRequest = false;

	protected void initLocationManager() {
		mLocClient = new LocationClient(this); // 实例化LocationClient类
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The client reports a fix every 5000 ms, each handled by myListener.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start(); // 调用此方法开始定位

		// The overlay is given the same locData object that each fix fills.
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();

	}

	public void requestLocation() {
		// The flag is set before requesting, so the answering fix sees it.
		isRequest = true;
		mLocClient.requestLocation();
		Toast.makeText(getApplicationContext(), "正在定位……", Toast.LENGTH_SHORT).show();
	}

	protected void onLoctionChange() {
		loadShops();
	}

	CoordinateTransfer transfer = new CoordinateTransfer();

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// On a failed fix the handler returns with isRequest still true, so the next
			// successful periodic fix still centers the map and loads shops.
			if (Util.isFailedFix(location)) {
				Toast.makeText(getApplicationContext(), "定位失败，请检查是否打开GPS", Toast.LENGTH_LONG).show();
				return;
			}

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 手动触发请求时，移动到定位点
			if (isRequest) {
				// 移动地图到定位点
				mMapView.getController().animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				// Cleared before onLoctionChange, so later fixes only move the marker.
				isRequest = false;
				onLoctionChange();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	locationOverlay myLocationOverlay = null;

	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Returns true for every tap on the location marker.
			return true;
		}

	}
}
