/*
 * Lists goods near the device, filtered by radius and by type. Each distance button carries its
 * radius in metres as a tag, with -1 for all. Choosing one stores the radius and requests a
 * location fix. When the fix arrives, onLoctionChange reloads from page 0. getLoaderArgs adds the
 * radius, the type and the transformed coordinates, and the right image switches the type and
 * reloads.
 */
package com.mirazo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.locutil.CoordinateTransfer;
import com.baidu.locutil.LocPoint;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Furniture;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AroundActivity extends AbstractGoodsActivity {

	TextView hintLabel;
	/**
	 * Sent as the distance argument; -1 is sent when the all button is chosen.
	 */
	int distance = 500;
	ViewGroup selectDistance;
	CoordinateTransfer transfer = new CoordinateTransfer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		// Set before anything loads, so the first request uses type 1.
		etype = true;
		initViews();
		setTitle("周围");
		// The client exists before the first loadGoods, so requestLocation can ask it for a fix.
		initLocationManager();
		// The first load uses the default 500 m selection.
		loadGoods((Integer) selectDistance.getTag());
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		hintLabel = (TextView) findViewById(R.id.hint);
		
		ViewGroup dis500 = (ViewGroup) findViewById(R.id.distance500);
		dis500.setTag(500);
		selectDistance = dis500;//记得当前选择，设置默认选择
		dis500.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		
		ViewGroup dis1000 = (ViewGroup) findViewById(R.id.distance1000);
		dis1000.setTag(1000);
		dis1000.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		
		ViewGroup dis2000 = (ViewGroup) findViewById(R.id.distance2000);
		dis2000.setTag(2000);
		dis2000.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		
		ViewGroup disAll = (ViewGroup) findViewById(R.id.distanceAll);
		disAll.setTag(-1);
		disAll.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		
		setRightImage(R.drawable.icon_furniture);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void rightAction() {
		// Each tap flips the type, reloads from offset 0 and swaps the icon.
		if (etype) {
			etype = false;
			reloadData();
			setRightImage(R.drawable.icon_electrical);
		} else {
			etype = true;
			reloadData();
			setRightImage(R.drawable.icon_furniture);
		}
	}
	
	protected void loadGoodsAction(View v) {
		// Tapping the current selection does nothing.
		if (v != selectDistance) {
			if (selectDistance != null) {
				selectDistance.setBackgroundResource(R.drawable.dis_def);
				((TextView) selectDistance.getChildAt(0)).setTextColor(Color.WHITE);
			}
			selectDistance = (ViewGroup) v;
			if (selectDistance != null) {
				selectDistance.setBackgroundResource(R.drawable.dis_sel);
				TextView tv = (TextView) selectDistance.getChildAt(0);
				tv.setTextColor(getResources().getColor(R.color.pink));
				// This local value hides the field; loadGoods stores it in the field.
				int distance = (Integer) selectDistance.getTag();
				loadGoods(distance);
			}
		}
	}
	private void loadGoods(int distance) {
		this.distance = distance;
		// Nothing is loaded here; the reload waits for the next successful fix.
		requestLocation();
	}
	@Override
	protected void onLoctionChange()  {
		reloadData();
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
				// An item without a distance gets an empty string.
				f.setDistance(obj.optString("distance", ""));
				
				goods.add(f);
			}
			page++;
			if (size == pageSize) {
				loadMoreView.setVisibility(View.VISIBLE);
				loadMoreButton.setText("加载更多");
			} else {
				noMoreData();
			}
			// The hint shows only when the first page is empty, and it is hidden again otherwise.
			if (page == 1 && size == 0) {
				hintLabel.setVisibility(View.VISIBLE);
			} else {
				hintLabel.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			noMoreData();
			e.printStackTrace();
		}
	}
	
	@Override
	protected HashMap<String, String> getLoaderArgs() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("city", MirazoAPP.city);
		args.put("offset", String.valueOf(page * pageSize));
		args.put("distance", String.valueOf(distance));
		if (etype) {
			args.put("type", "1");
		} else {
			args.put("type", "0");
		}
		// locData is null only before initLocationManager has run. In that case the hint and a
		// toast are shown, and the null return makes loadData send nothing.
		if (locData != null) {
			//以下为百度的坐标转换
			LocPoint p = transfer.coordinates_transfer(locData.longitude, locData.latitude);
			args.put("longitude", String.valueOf(p.getX()));
			args.put("latitude", String.valueOf(p.getY()));
		} else {
			hintLabel.setVisibility(View.VISIBLE);
			showToast("获取地理位置信息失败");
			args = null;
		}
		return args;
	}
}
