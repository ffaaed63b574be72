/*
 * Lists goods sorted by the chosen order button and filtered by one of two types, on top of
 * AbstractGoodsActivity's paged loading. Each order button stores its order name as a view tag and
 * reloads when a different button is picked. The right title button flips etype, reloads and swaps
 * its icon. getLoaderArgs turns the city, page offset, type and order into the request arguments.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.mirazo.util.StringUtils;

import java.util.HashMap;

public class StrollActivity extends AbstractGoodsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stroll);

		// Set before initViews and loadData so the first request sends type 1 and the furniture
		// icon matches.
		etype = true;

		initViews();

		setTitle("逛逛");
		loadData();

	}

	@Override
	protected void initViews() {
		super.initViews();
		View hot = findViewById(R.id.hot);
		hot.setTag("hot");

		// Hot starts selected, so tapping it first does nothing; order stays null and the first
		// load sends no order.
		selectOrder = hot;

		hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		View sales = findViewById(R.id.sales);
		sales.setTag("sales");
		sales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		View newGoods = findViewById(R.id.newGoods);
		newGoods.setTag("new");
		newGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		View rebate = findViewById(R.id.rebate);
		rebate.setTag("rebate");
		rebate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadGoodsAction(v);
			}
		});
		// 切换按钮
		setRightImage(R.drawable.icon_furniture);
	}

	/**
	 * 切换家具电器
	 */
	@Override
	protected void rightAction() {
		// The reload runs with the new etype, then the icon is swapped to match.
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

	private String order;

	private View selectOrder;

	protected void loadGoodsAction(View v) {

		// Tapping the already selected button does nothing.
		if (v != selectOrder) {
			selectOrder = v;
			if (selectOrder != null) {
				order = (String) selectOrder.getTag();
				reloadData();
			}
		}
	}

	@Override
	protected HashMap<String, String> getLoaderArgs() {
		HashMap<String, String> args = new HashMap<String, String>();

		args.put("city", MirazoAPP.city);
		// Offset counts items already paged past: page 2 with pageSize 20 gives 40.
		args.put("offset", String.valueOf(page * pageSize));
		if (etype) {
			args.put("type", "1");
		} else {
			args.put("type", "0");
		}
		// Omitted until an order button is chosen.
		if (!StringUtils.isEmpty(order)) {
			args.put("order", order);
		}

		return args;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
