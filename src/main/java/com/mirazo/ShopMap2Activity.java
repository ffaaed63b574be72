/*
 * Shows the shops that carry one goods item on a Baidu map, with shop and factory lists below it.
 * onCreate reads the goods ids from the intent, builds the views and asks ShopMapLoader for shops
 * in MirazoAPP.city. onSuccess parses the reply into the shared factories and shops lists, which
 * back both list adapters and the map markers. initOverlay adds markers for factories first and
 * then shops, and MyOverlay.onTap relies on that order to map a marker index back to a Shop.
 * shopClick centers the map on a shop and moves the reusable popup there; the popup's arrow opens
 * an external map app.
 */
package com.mirazo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locutil.CoordinateTransfer;
import com.baidu.mapapi.map.ItemizedOverlay;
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
import com.mirazo.util.UIKit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMap2Activity extends BaseActivity {
	MapView mMapView = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private MapView.LayoutParams layoutParam = null;
	private OverlayItem mCurItem = null;

	private View popView;
	TextView shopNameView;
	ImageView goThere;
	Shop currentShop;
	ShopMapLoader loader;
	GoShoppingLoader shoppingLoader;
	/**
	 * factories and shops are filled only by onSuccess; the adapters, the overlay and onTap all
	 * index into these same list objects, so they must never be replaced, only mutated.
	 */
	List<Shop> factories = new ArrayList<Shop>();
	List<Shop> shops = new ArrayList<Shop>();
	ShopAdapter adapter;
	ShopAdapter factoryAdapter;
	locationOverlay myLocationOverlay = null;
	TextView shopTitle;
	TextView factoryTitle;
	ListView shopListView;
	ListView factoryListView;
	List<String> goods_ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_map2);
		// Null when the intent has no "goods" extra; loadData then sends no request and the screen
		// stays empty.
		goods_ids = this.getIntent().getStringArrayListExtra("goods");
		initViews();
		setTitle("地图");
		loadData();
	}

	CoordinateTransfer transfer = new CoordinateTransfer();

	/**
	 * Creates and registers the loader once; clearArgs runs before each load so arguments from an
	 * earlier call are not sent again. Only the first goods id is ever queried.
	 */
	private void loadData() {
		if (loader == null) {
			loader = new ShopMapLoader();
			loader.addLoaderListener(this);
		}
		if (goods_ids != null && goods_ids.size() > 0) {
			loader.clearArgs();
			loader.addArg("city", MirazoAPP.city);
			loader.addArg("goods_id", goods_ids.get(0));
			loader.load();
		}
	}

	/**
	 * Missing fields fall back to "" or 0, and the JSON key "county" is stored through setCountry.
	 * The address joins city, county and street with no separator, e.g. "A", "B", "C" gives "ABC".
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
		if (loader == this.loader) {
			try {
				JSONObject info = new JSONObject(response);
				JSONArray array = info.optJSONArray("cityShops");
				// A non-empty "cityShops" array takes precedence: the method returns here, and
				// factory and province data are never read.
				if (array != null && array.length() != 0) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = array.getJSONObject(i);
						Shop s = parseShop(obj);
						shops.add(s);
					}
					initOverlay();
					adapter.notifyDataSetChanged();
					// At least one shop was added above, so index 0 exists.
					shopClick(shops.get(0));
					UIKit.setListViewHeightBasedOnChildren(shopListView, 300);
					return;
				}
				// An absent "factoryShops" or "provinceShops" counts as an empty list.
				array = info.optJSONArray("factoryShops");
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					Shop s = parseShop(obj);
					factories.add(s);
				}
				array = info.optJSONArray("provinceShops");
				size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					Shop s = parseShop(obj);
					shops.add(s);
				}
				initOverlay();
				// The factory title and list are revealed only when at least one factory came
				// back.
				if (factories.size() > 0) {
					factoryTitle.setVisibility(View.VISIBLE);
					factoryListView.setVisibility(View.VISIBLE);
					factoryAdapter.notifyDataSetChanged();
					UIKit.setListViewHeightBasedOnChildren(factoryListView, 10);
				}
				if (shops.size() > 0) {
					shopTitle.setVisibility(View.VISIBLE);
					shopTitle.setText("您所在省份其他城市门店:");
					adapter.notifyDataSetChanged();
					shopClick(shops.get(0));
					UIKit.setListViewHeightBasedOnChildren(shopListView, 100);
				} else {
					shopTitle.setVisibility(View.GONE);
					if (factories.size() > 0) {
						shopClick(factories.get(0));
					}
				}
				// Reached whenever no city shops exist, even if province shops or factories were
				// found.
				showToast("您查看的商品在本市没有店铺");
				return;
			} catch (Exception e) {
				// Any JSON error, or a failure in the calls above, ends here; lists may already be
				// partly filled.
				showToast("您查看的商品在本市没有店铺");
			}
		} else {
			try {
				// getJSONArray throws when "shopList" is absent, which leads to the "未找到店铺" toast
				// instead.
				JSONArray array = new JSONObject(response)
						.getJSONArray("shopList");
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
					// Unlike parseShop, this branch also keeps the goods count and the per-shop
					// goods list.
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
				// An empty shopList adds no markers and only shows a toast.
				if (size == 0) {
					showToast("您查看的商品在本市没有店铺");
				} else {
					initOverlay();
					adapter.notifyDataSetChanged();
					shopClick(shops.get(0));
				}
				return;
			} catch (Exception e) {
				showToast("未找到店铺");
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Inflated once with no parent; shopClick attaches and moves this single instance.
		popView = getLayoutInflater().inflate(R.layout.map_overlay, null);
		shopNameView = (TextView) popView.findViewById(R.id.shopName);
		goThere = (ImageView) popView.findViewById(R.id.mapRightArrow);
		goThere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentShop stays null until the first shopClick, so an early tap does nothing.
				if (currentShop != null) {
					openMap(currentShop);
				}
			}
		});

		shopTitle = (TextView) findViewById(R.id.shopListTitle);
		shopListView = (ListView) findViewById(R.id.list);
		adapter = new ShopAdapter(shops, this);
		shopListView.setAdapter(adapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter wraps the same shops list, so a row position maps straight to its
				// Shop.
				Shop s = shops.get(position);
				shopClick(s);
			}
		});
		factoryTitle = (TextView) findViewById(R.id.factoryListTitle);
		factoryListView = (ListView) findViewById(R.id.factoryList);
		factoryAdapter = new ShopAdapter(factories, this);
		factoryListView.setAdapter(factoryAdapter);
		factoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Shop s = factories.get(position);
				shopClick(s);
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().enableClick(true);
		// Zoom level 16 is set before any data arrives; shopClick changes only the center.
		mMapView.getController().setZoom(16);
	}

	public void initOverlay() {
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_gcoding), mMapView);

		// Factories are added before shops; MyOverlay.onTap depends on exactly this order.
		for (Shop shop : factories) {
			// Degrees become integer microdegrees, e.g. 31.2345678 × 1E6 = 31234567.8, truncated
			// to 31234567.
			GeoPoint pt = new GeoPoint((int) (shop.getLatitude() * 1E6),
					(int) (shop.getLongitude() * 1E6));
			OverlayItem item = new OverlayItem(pt, shop.getName(), "");
			item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item);
		}
		for (Shop shop : shops) {
			GeoPoint pt = new GeoPoint((int) (shop.getLatitude() * 1E6),
					(int) (shop.getLongitude() * 1E6));
			OverlayItem item = new OverlayItem(pt, shop.getName(), "");
			item.setMarker(getResources().getDrawable(R.drawable.icon_gcoding));
			mOverlay.addItem(item);
		}

		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};

		// pop is non-null only after this runs, so map taps before any data loads skip the popup
		// clearing.
		pop = new PopupOverlay(mMapView, popListener);
	}

	private void openMap(Shop shop) {
		// Builds a URI such as "geo:31.2,121.5" for whatever app handles ACTION_VIEW.
		Uri uri = Uri.parse("geo:" + shop.getLatitude() + ","
				+ shop.getLongitude());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			showToast("未找到地图应用");
		}
	}

	/**
	 * Marks the shop as current, centers the map on it and re-anchors the popup above its point.
	 */
	protected void shopClick(Shop shop) {
		currentShop = shop;
		GeoPoint ptCenter = new GeoPoint((int) (shop.getLatitude() * 1E6),
				(int) (shop.getLongitude() * 1E6));
		mMapView.getController().setCenter(ptCenter);
		// popView must be detached before addView, because Android throws when a view that already
		// has a parent is added again.
		mMapView.removeView(popView);
		// popup anchored at the shop point, shifted 60px up, bottom-centered
		layoutParam = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				ptCenter,
				0,
				-60,
				MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(popView, layoutParam);
		shopNameView.setText(shop.getName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		// The map view gets the lifecycle calls forwarded so it can pause and resume its own
		// rendering.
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
		// The map is destroyed before the activity finishes tearing down.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view stores and restores its own state alongside the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 我的位置覆盖物
	 */
	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Returning true reports the tap on the location marker as handled.
			return true;
		}

	}

	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// mCurItem records the tapped marker item.
			OverlayItem item = getItem(index);
			mCurItem = item;
			// overlay items hold the factories first, then the shops
			Shop shop = index < factories.size() ? factories.get(index)
					: shops.get(index - factories.size());
			// Example: with 2 factories and 3 shops, index 1 gives factories.get(1) and index 3
			// gives shops.get(1).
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

}
