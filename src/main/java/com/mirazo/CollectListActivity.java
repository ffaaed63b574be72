/*
 * Shows the signed-in user's collected goods as a paged list and lets them remove or shop for a
 * selection. loadData asks CollectListLoader for one page, and onSuccess appends the parsed
 * Furniture items to the shared goods list that GoodsAdapter renders. The right title action
 * switches edit mode, which shows the bottom bar and makes row taps toggle selection instead of
 * opening details. Deletion runs as confirm dialog, then UncollectLoader, then deleteLocal, and
 * both loaders report back through the same onSuccess.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirazo.loader.CollectListLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.UncollectLoader;
import com.mirazo.model.Furniture;
import com.mirazo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectListActivity extends BaseActivity {

	ListView goodsListView;
	GoodsAdapter adapter;
	View bottomBar;
	Button delBtn;
	Button shopBtn;
	Button selectAllBtn;
	/**
	 * True after the select-all button marked every item; a single deselect in the row click
	 * handler resets it, so the button label follows the real state.
	 */
	boolean selectAll;

	/**
	 * A response holding exactly this many items is taken to mean another page may exist, which
	 * keeps the load-more footer visible.
	 */
	protected static final int pageSize = 10;
	/**
	 * One-based number of the next page to request; onSuccess advances it only after a list
	 * response parses.
	 */
	int page = 1;
	List<Furniture> goods = new ArrayList<Furniture>();
	CollectListLoader loader;
	protected Button loadMoreButton;
	protected View loadMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		initViews();
		setTitle("购买计划");
		loadData();
		setRightImage(R.drawable.goshopping);
	}

	/**
	 * Stops at the first selected item: buttons turn white if at least one item is selected,
	 * otherwise both go back to gray 0xff4f4f4f.
	 */
	protected void changeBtnState() {
		for (Furniture f : goods) {
			if (f.isSelected()) {
				shopBtn.setTextColor(Color.WHITE);
				delBtn.setTextColor(Color.WHITE);
				return;
			}
		}
		shopBtn.setTextColor(0xff4f4f4f);
		delBtn.setTextColor(0xff4f4f4f);
	}

	/**
	 * Walks backwards so a removal does not shift items not yet visited; going forward over
	 * [a(selected), b(selected)] would remove a at 0 and then skip b.
	 */
	protected void deleteLocal() {
		int size = goods.size();
		for (int i = size - 1; i >= 0; i--) {
			Furniture f = goods.get(i);
			if (f.isSelected()) {
				goods.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
		shopBtn.setTextColor(0xff4f4f4f);
		delBtn.setTextColor(0xff4f4f4f);
	}

	/**
	 * Only the confirm button reaches deleteGoods, so no request is sent until the user agrees.
	 */
	protected void delete() {
		new AlertDialog.Builder(this)
		.setTitle("确定删除？")
		.setMessage("您确定删除这些收藏吗？")
		.setIcon(R.drawable.ic_launcher) 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteGoods();
				
			}  
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}  
		})
		.show();
	}

	UncollectLoader uncollectLoader;
	/**
	 * Selected ids go into a JSON array string, e.g. ids "12" and "15" become ["12","15"] for
	 * goods_ids. The loader is built once and reused, and clearArgs drops the previous call's
	 * arguments. MirazoAPP.user is dereferenced, so a signed-in user is required.
	 */
	private void deleteGoods() {
		JSONArray array = new JSONArray();
		for (Furniture f : goods) {
			if (f.isSelected()) {
				array.put(f.getId());
			}
		}
		if (array.length() == 0) {
			showToast("未选中任何商品");
		} else {
			if (uncollectLoader == null) {
				uncollectLoader = new UncollectLoader();
				uncollectLoader.addLoaderListener(this);
			}
			uncollectLoader.clearArgs();
			uncollectLoader.addArg("uid", MirazoAPP.user.getUid());
			uncollectLoader.addArg("goods_ids", array.toString());
			uncollectLoader.load();
		}
	}

	/**
	 * Passes the selected ids as a string list extra "goods" together with type 1; with nothing
	 * selected it only shows a toast.
	 */
	protected void goShopping() {
		ArrayList<String> goods_ids = new ArrayList<String>();
		for (Furniture f : goods) {
			if (f.isSelected()) {
				goods_ids.add(f.getId());
			}
		}
		if (goods_ids.size() == 0) {
			showToast("未选中任何商品");
		} else {
			Intent intent = new Intent(this, ShopMapActivity.class);
			intent.putExtra("type", 1);
			intent.putStringArrayListExtra("goods", goods_ids);
			startActivity(intent);
		}
	}

	/**
	 * The bottom bar's visibility holds the edit-mode state, and the adapter's editable flag is
	 * kept in step with it.
	 */
	@Override
	protected void rightAction() {
		super.rightAction();
		if (bottomBar.getVisibility() == View.GONE) {
			if (adapter != null) {
				adapter.setEditable(true);
			}
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			if (adapter != null) {
				adapter.setEditable(false);
			}
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips work only when everything is already selected and selection is asked for again. The
	 * button passes !selectAll, so a tap toggles: from false, yes is true, every item is marked,
	 * the label becomes "全清" and the buttons turn white.
	 */
	private void selectAll(boolean yes) {
		if (!(selectAll & yes)) {
			for (Furniture f : goods) {
				f.setSelected(yes);
			}
			adapter.notifyDataSetChanged();
			selectAll = yes;
			if (yes) {
				selectAllBtn.setText("全清");
				shopBtn.setTextColor(Color.WHITE);
				delBtn.setTextColor(Color.WHITE);
			} else {
				shopBtn.setTextColor(0xff4f4f4f);
				delBtn.setTextColor(0xff4f4f4f);
				selectAllBtn.setText("全选");
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		goodsListView = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, which older ListView versions require, and stays
		// hidden until a full page arrives.
		loadMoreView = getLayoutInflater().inflate(R.layout.btn_loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("加载中...");
				loadData();
			}
		});
		goodsListView.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
		adapter = new GoodsAdapter(goods, this);
		goodsListView.setAdapter(adapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode the tap toggles selection and swaps the icon directly on the tapped
				// row instead of refreshing the whole list; outside edit mode it opens the detail
				// screen with the Furniture as a serializable extra.
				Furniture f = goods.get(position);
				if (adapter.isEditable()) {
					ImageView imageView = (ImageView) view.findViewById(R.id.detailImage);
					if (f.isSelected()) {
						selectAll = false;
						selectAllBtn.setText("全选");
						f.setSelected(false);
						imageView.setImageResource(R.drawable.goods_unselected);
					} else {
						f.setSelected(true);
						imageView.setImageResource(R.drawable.goods_selected);
					}
					changeBtnState();
				} else {
					Intent intent = new Intent(CollectListActivity.this, FurnitureActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("furniture", f);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		bottomBar = findViewById(R.id.bottomBar);
		shopBtn = (Button) findViewById(R.id.goShopping);
		selectAllBtn = (Button) findViewById(R.id.selectAll);
		delBtn = (Button) findViewById(R.id.delete);

		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		shopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goShopping();
			}
		});
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll(!selectAll);
			}
		});
	}

	/**
	 * Requests the page held in page for the current user; the load-more button calls this again
	 * after onSuccess has advanced page.
	 */
	private void loadData() {
		if (loader == null) {
			loader = new CollectListLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("page", String.valueOf(page));
		loader.load();
	}

	/**
	 * Once the footer is removed nothing in this class adds it back, so paging ends for this
	 * screen.
	 */
	protected void noMoreData() {
		goodsListView.removeFooterView(loadMoreView);
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// Responses are told apart by loader identity: uncollectLoader replies are delete results,
		// and anything else is a list page.
		if (loader == uncollectLoader) {
			try {
				JSONObject info = new JSONObject(response);
				// errcode 0 means success. A reply without errmsg makes getString throw, which
				// lands in the catch and shows the generic failure toast.
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					showToast("删除成功");
					deleteLocal();
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg)) {
						showToast("删除失败");
					} else {
						showToast("删除失败：" + msg);
					}
				}
			} catch (Exception e) {
				showToast("取消收藏失败");
				e.printStackTrace();
			}
		} else {
			try {
				// Every field except rebates is read with getString and so is required. If item 4
				// lacks "image", items 0 to 3 stay in goods, page is not advanced and the footer
				// is removed.
				JSONObject object = new JSONObject(response);
				JSONArray goodsArray = object.getJSONArray("goods_list");
				int size = goodsArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = goodsArray.getJSONObject(i);
					Furniture f = new Furniture();
					f.setId(obj.getString("goods_id"));
					f.setName(obj.getString("goods_name"));
					f.setDescription(obj.getString("description"));
					f.setDiscount((float) obj.optDouble("rebates", 0));
					f.setImageUrl(obj.getString("image"));
					goods.add(f);
				}
				// A response of 10 items moves page from 1 to 2 and shows the footer. A response
				// of 7 moves page forward and removes the footer.
				page++;
				if (size == pageSize) {
					loadMoreView.setVisibility(View.VISIBLE);
					loadMoreButton.setText("加载更多");
				} else {
					noMoreData();
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				noMoreData();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true without adding items, so the menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
