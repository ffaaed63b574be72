/*
 * Runs a form for applying for an extra discount. The user builds a list of goods entries
 * (location, shop, category, brand, model, count, price) and submits them in one request. Every
 * loader reports to onSuccess, which tells replies apart by comparing the loader instance. The
 * startup reply fills provinces and starts the chain: cities, then districts, then shops; category
 * and shop or brand picks lead to brand and model lists. Saved entries live in the rebates list
 * shared with the adapter. The submit reply opens AfterDiscountActivity or
 * AddDiscountFailActivity, and onActivityResult handles what they return.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirazo.loader.AddRebateLoader;
import com.mirazo.loader.BrandsForDiscountLoader;
import com.mirazo.loader.CategoryForDiscountLoader;
import com.mirazo.loader.CitiesForDiscountLoader;
import com.mirazo.loader.ContactsLoader;
import com.mirazo.loader.DiscountShopsLoader;
import com.mirazo.loader.DistrictForDiscountLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.ModelLoader;
import com.mirazo.loader.RebatesSaveLoader;
import com.mirazo.model.ElectricalType;
import com.mirazo.model.Furniture;
import com.mirazo.model.Rebate;
import com.mirazo.model.Shop;
import com.mirazo.util.StringUtils;
import com.mirazo.widget.ElExpendListDialog2;
import com.mirazo.widget.ElListDialog;
import com.mirazo.widget.StringListDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AddRebateAdapter2.ActionListener so that rows in the entry list can call edit and
 * delete back on this activity.
 */
public class AddDiscountActivity extends BaseActivity implements
		OnClickListener, AddRebateAdapter2.ActionListener {

	/**
	 * Request code for AddDiscountFailActivity. When that screen returns RESULT_OK,
	 * onActivityResult shows tvInfoTitle and scrolls to the top.
	 */
	protected static final int failed_requestCode = 0x145;
	TextView provinceView, cityView, shopView, categoryView, brandView,
			modelView,districtView;
	EditText priceText, countview;
	EditText codeView;
	/**
	 * Filled from loader replies. Picker dialogs index into these arrays with the tapped position,
	 * so each array must stay the same size as the list its dialog shows.
	 */
	String[] provinces, cities, districts;
	/**
	 * shopNames runs parallel to shops, and models to goods. Both pairs are built from the same
	 * reply, so position i in one matches position i in the other.
	 */
	String[] shopNames, models;
	/**
	 * Current location picks. They are sent as arguments to the city, district and shop loaders.
	 */
	String province, city,district;
	/**
	 * Set by the brand dialog and cleared whenever a new category is picked. The brand name, not
	 * the id, is sent to ModelLoader.
	 */
	String brandId;
	String brandName;
	/**
	 * category holds the picked type's name and is sent as the "category" argument for both brands
	 * and models.
	 */
	String contactName, category;
	/**
	 * Set together from the same position in shops and shopNames.
	 */
	String shopId;
	String shopName;
	/**
	 * True until the first province or city list arrives. Only that first fill prefers the
	 * app-wide MirazoAPP defaults; later fills take the first list entry.
	 */
	boolean provinceFirst = true;
	/**
	 * Plays the same role as provinceFirst, but for the cities list, where the preferred default
	 * is MirazoAPP.city.
	 */
	boolean cityFirst = true;
	/**
	 * Total of price times count over all entries, computed in submit. It is read again when the
	 * reply arrives and when AfterDiscountActivity returns.
	 */
	double goods_amount;

	/**
	 * Passed to the adapter, so saving or deleting an entry shows in the list only after
	 * notifyDataSetChanged. Submit sends every entry, but takes shop, buy time and contact id from
	 * the first one.
	 */
	ArrayList<Rebate> rebates = new ArrayList<Rebate>();
	Date startDate = new Date();
	/**
	 * The model picked for the entry being edited. Null means no model is chosen, and both save
	 * methods then refuse.
	 */
	Furniture furniture;
	/**
	 * Opens the shop dialog. nextRefresh disables it together with the location views.
	 */
	View shopSheet;
	ListView rebatesListView;
	AddRebateAdapter2 adapter;
	ScrollView scrollView;

	/**
	 * The category picked last. Its subtypes are the brands offered in the brand dialog.
	 */
	ElectricalType currentType;
	/** The type the latest brand request was sent for. */
	ElectricalType brandType;

	ContactsLoader contactsLoader;
	AddRebateLoader loader;
	RebatesSaveLoader submitLoader;
	CitiesForDiscountLoader citiesLoader;
	BrandsForDiscountLoader brandLoader;
	ModelLoader modelLoader;
	DiscountShopsLoader shopsLoader;
	DistrictForDiscountLoader districtLoader;
	CategoryForDiscountLoader eLoader;

	Shop[] shops;
	Furniture[] goods;
	List<ElectricalType> electricalTypes = new ArrayList<ElectricalType>();
	/**
	 * The intent that started this screen. It is reused as the result intent when the application
	 * goes through.
	 */
	Intent pIntent;
	/**
	 * Row height for the entry list. The list's height is always set to this times the entry
	 * count.
	 */
	float item_height;
	TextView tvInfoTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_discount);

		pIntent = getIntent();

		item_height = getResources().getDimension(
				R.dimen.rebate_item_eidt_height);

		// Views and the adapter must exist before loadData, because the replies write straight
		// into them.
		initViews();

		setTitle("申请折上折");

		loadData();
	}

	/**
	 * Asks AddRebateLoader for the startup data with the user id and preferential_way "1". The
	 * reply is handled by the last else branch of onSuccess.
	 */
	private void loadData() {
		if (loader == null) {
			loader = new AddRebateLoader();
			loader.addLoaderListener(this);
		}
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("preferential_way", "1");
		loader.load();
	}

	/**
	 * Used by the Done button. It runs the same checks as saveRebate but shows no toast for
	 * missing picks (a zero price still shows one). The list is resized and refreshed, because a
	 * failed submit keeps the user on this screen. Returning false makes Done ask whether to drop
	 * the current entry.
	 */
	private boolean saveRebate2() {

		if (StringUtils.isEmpty(province)) {
			return false;
		}

		if (StringUtils.isEmpty(city)) {
			return false;
		}

		if (StringUtils.isEmpty(shopId)) {
			return false;
		}

		if (StringUtils.isEmpty(brandId)) {
			return false;
		}

		if (StringUtils.isEmpty(category)) {
			return false;
		}

		if (furniture == null) {
			return false;
		}

		String countStr = countview.getText().toString();

		if (StringUtils.isEmpty(countStr)) {
			return false;
		}

		// Unlike the price, the count is parsed with no catch block around it.
		int count = Integer.valueOf(countStr);

		String priceStr = priceText.getText().toString();

		double price = 0;

		if (!StringUtils.isEmpty(priceStr)) {

			try {
				price = Double.valueOf(priceStr);
			} catch (NumberFormatException e) {
				// A lone "." counts as no price.
			}
		}

		// A price of zero covers an empty field, a lone "." and a typed 0.
		if (price == 0) {

			showToast("请填写商品单价");

			return false;
		}

		String goodsCode = codeView.getText().toString();

		boolean has = false;

		Rebate r = null;

		// Worked example: if the list holds "12-1" and "12-2" and the picked goods has id "12",
		// trail ends at 3 and the new entry gets "12-3". When several entries match, the last one
		// in the list sets trail.
		int trail = 1;

		if (rebates != null && rebates.size() > 0) {

			for (Rebate rebate : rebates) {

				String s = rebate.getGoodsId();

				if (s.substring(0, s.indexOf('-')).equals(furniture.getId())) {

					trail = Integer.parseInt(s.substring(s.indexOf('-') + 1)) + 1;

				}
			}
		}

		// has is never set to true here, so each successful call builds a new Rebate and appends
		// it.
		if (!has) {
			r = new Rebate();
		}
		r.setProvince(province);
		r.setCity(city);
		r.setBrand(brandName);
		r.setBrandId(brandId);
		r.setShop(shopName);
		r.setShopId(shopId);

		r.setCategory(category);
		r.setGoodsName(furniture.getName());
		r.setModel(furniture.getModel());
		r.setGoodsId(furniture.getId() + "-" + trail);
		r.setPrice(price);
		r.setCount(r.getCount() + count);

		r.setImageUrl(furniture.getImageUrl());
		r.setGoodsCode(goodsCode);

		if (!has) {

			rebates.add(r);
		}

		// The list is sized to fit every row. For example, 3 entries with a 120px row height give
		// a 360px list.
		ViewGroup.LayoutParams params = rebatesListView.getLayoutParams();
		params.height = (int) (item_height * rebates.size());
		rebatesListView.setLayoutParams(params);
		adapter.notifyDataSetChanged();

		return true;
	}

	/**
	 * Used by the Next button. It makes the same checks as saveRebate2, but each missing pick
	 * shows a toast naming it. On success it appends a new entry and resizes the list, and Next
	 * then clears the fields through nextRefresh.
	 */
	private boolean saveRebate() {
		if (StringUtils.isEmpty(province)) {
			showToast("未选择省份");
			return false;
		}

		if (StringUtils.isEmpty(city)) {
			showToast("未选择城市");
			return false;
		}

		if (StringUtils.isEmpty(shopId)) {
			showToast("未选择商店");
			return false;
		}

		if (StringUtils.isEmpty(brandId)) {
			showToast("未选择品牌");
			return false;
		}

		if (StringUtils.isEmpty(category)) {
			showToast("未选择品类");
			return false;
		}

		if (furniture == null) {
			showToast("未选择型号");
			return false;
		}

		String countStr = countview.getText().toString();

		if (StringUtils.isEmpty(countStr)) {
			showToast("请填写商品数量");
			return false;
		}

		int count = Integer.valueOf(countStr);

		String priceStr = priceText.getText().toString();

		double price = 0;

		if (!StringUtils.isEmpty(priceStr)) {

			try {
				price = Double.valueOf(priceStr);
			} catch (NumberFormatException e) {
				// A lone "." counts as no price.
			}
		}

		if (price == 0) {

			showToast("请填写商品单价");

			return false;
		}

		String goodsCode = codeView.getText().toString();

		boolean has = false;

		Rebate r = null;

		// goods ids are stored as "<goods id>-<sequence>"; pick the next sequence
		int trail = 1;

		if (rebates != null && rebates.size() > 0) {

			for (Rebate rebate : rebates) {

				String s = rebate.getGoodsId();

				// Each stored id contains a '-', because the setGoodsId call below always builds
				// it that way.
				if (s.substring(0, s.indexOf('-')).equals(furniture.getId())) {

					trail = Integer
							.parseInt(s.substring(s.indexOf('-') + 1)) + 1;

				}
			}
		}

		if (!has) {
			r = new Rebate();
		}
		r.setProvince(province);
		r.setCity(city);
		r.setBrand(brandName);
		r.setBrandId(brandId);
		r.setShop(shopName);
		r.setShopId(shopId);

		r.setCategory(category);
		r.setGoodsName(furniture.getName());
		r.setModel(furniture.getModel());
		r.setGoodsId(furniture.getId() + "-" + trail);
		r.setPrice(price);
		r.setCount(r.getCount() + count);

		r.setImageUrl(furniture.getImageUrl());
		r.setGoodsCode(goodsCode);

		if (!has) {

			rebates.add(r);
		}

		ViewGroup.LayoutParams params = rebatesListView.getLayoutParams();

		params.height = (int) (item_height * rebates.size());

		rebatesListView.setLayoutParams(params);

		adapter.notifyDataSetChanged();

		return true;
	}

	/**
	 * Runs after an entry is saved. It disables the province, city, district and shop pickers, so
	 * later entries keep the same location and shop, which fits submit sending only the first
	 * entry's shop id. Count goes back to "1", and price and model are cleared. Category, brand
	 * and the goods code field are kept, and the form scrolls to the top.
	 */
	private void nextRefresh() {
		provinceView.setEnabled(false);
		cityView.setEnabled(false);
		districtView.setEnabled(false);
		shopView.setEnabled(false);
		shopSheet.setEnabled(false);
		countview.setText("1");
		priceText.setText("");
		furniture = null;
		modelView.setText("");
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Called from onSuccess after the provinces arrive. It sets only province and its view; the
	 * caller then starts loading cities for it. MirazoAPP.province is taken as is, even if it is
	 * not in the provinces array.
	 */
	private void refresh() {
		if (provinceFirst) {
			provinceFirst = false;

			if (!StringUtils.isEmpty(MirazoAPP.province)) {

				province = MirazoAPP.province;

				provinceView.setText(province);

			} else {

				if (provinces != null && provinces.length > 0) {
					province = provinces[0];

					provinceView.setText(province);

				}

			}
		} else {
			province = provinces[0];
			provinceView.setText(province);
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are handled by the anonymous listeners set in initViews, and this method does
		// nothing with the id.
		v.getId();
	}

	/**
	 * Binds the form views, creates the adapter over the shared rebates list, and wires each
	 * picker. Each picker's dialog returns a position, the matching value is stored, and the next
	 * dependent load is started.
	 */
	@Override
	protected void initViews() {
		super.initViews();

		priceText = (EditText) findViewById(R.id.price);
		countview = (EditText) findViewById(R.id.count);
		codeView = (EditText) findViewById(R.id.goodsCode);

		shopSheet = findViewById(R.id.shopSheet);

		rebatesListView = (ListView) findViewById(R.id.list);

		adapter = new AddRebateAdapter2(rebates, this);

		adapter.setActionListener(this);

		rebatesListView.setAdapter(adapter);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		provinceView = (TextView) findViewById(R.id.province);
		cityView = (TextView) findViewById(R.id.city);
		brandView = (TextView) findViewById(R.id.brand);
		categoryView = (TextView) findViewById(R.id.type);
		shopView = (TextView) findViewById(R.id.shop);
		modelView = (TextView) findViewById(R.id.model);
		districtView = (TextView)findViewById(R.id.district);

		districtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A district pick starts loadShops for the current province, city and district.
				if (districts == null || districts.length == 0) {
					showToast("未找到区");
				} else {

					StringListDialog dialog = new StringListDialog(
							AddDiscountActivity.this,
							R.style.SimpleDialogStyle, districts);

					dialog.setActionListener(new StringListDialog.ActionListener() {

						@Override
						public void onAction(StringListDialog dialog, int pos) {
							district = districts[pos];
							districtView.setText(district);

							loadShops();

						}
					});

					dialog.show();

				}
			}
		});

		provinceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				StringListDialog dialog = new StringListDialog(
						AddDiscountActivity.this, R.style.SimpleDialogStyle,
						provinces);

				dialog.setActionListener(new StringListDialog.ActionListener() {

					@Override
					public void onAction(StringListDialog dialog, int pos) {
						// The dialog is built with provinces before this check runs, so the check
						// only guards the pick itself. A province pick reloads cities, and the
						// reply then replaces city and district.
						if (provinces == null || provinces.length == 0) {
						showToast("未找到省份");
					} else {
						province = provinces[pos];
						provinceView.setText(province);
						loadCities();
						
					}
					}
				});

				dialog.show();

			}
		});

		cityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cities == null || cities.length == 0) {
					showToast("未找到城市");
				} else {

					StringListDialog dialog = new StringListDialog(
							AddDiscountActivity.this,
							R.style.SimpleDialogStyle, cities);

					dialog.setActionListener(new StringListDialog.ActionListener() {

						@Override
						public void onAction(StringListDialog dialog, int pos) {
							// loadDistricts also clears the shop and model picks right away, so a
							// new city always needs a new shop.
							city = cities[pos];
							cityView.setText(city);
							loadDistricts();

						}
					});

					dialog.show();

				}
			}
		});

		categoryView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (electricalTypes == null || electricalTypes.size() == 0) {
					showToast("未找到品类");
				} else {
					ElExpendListDialog2 dialog = new ElExpendListDialog2(
							AddDiscountActivity.this,
							R.style.SimpleDialogStyle, electricalTypes);
					dialog.setActionListener(new ElExpendListDialog2.ActionListener() {

						@Override
						public void onAction(ElExpendListDialog2 dialog,
								ElectricalType type) {
							// Picking a category resets brand and model, since the brand list
							// comes from this type. Brands are requested only when the type has no
							// subtypes yet, so choosing a category a second time reuses the brands
							// already added to it.
							category = type.getName();

							currentType = type;

							categoryView.setText(category);

							brandId = null;
							brandName = null;
							brandView.setText("");

							furniture = null;
							modelView.setText("");

							if (currentType.getSubTypes() == null) {
								// A new loader per request, so only the latest reply is kept and
								// it is attached to brandType, the type it was sent for.
								brandLoader = new BrandsForDiscountLoader();
								brandLoader
										.addLoaderListener(AddDiscountActivity.this);
								brandType = currentType;
								brandLoader.addArg("category",
										currentType.getName());
								brandLoader.load();
							}

						}

					});
					dialog.show();
				}

			}
		});

		brandView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The brand dialog opens only after brands have been added to currentType. Until
				// then the toast for an empty brand list is shown.
				if (currentType == null) {
					showToast("请先选择品类");
				} else {
					if (currentType.getSubTypes() == null
							|| currentType.getSubTypes().size() == 0) {
						
						showToast("该品类下没有品牌");

					} else {
						ElListDialog dialog = new ElListDialog(
								AddDiscountActivity.this,
								R.style.SimpleDialogStyle,
								currentType.getSubTypes());
						dialog.setActionListener(new ElListDialog.ActionListener() {
							@Override
							public void onAction(ElListDialog dialog,
									ElectricalType type) {
								// A brand pick drops the model and asks for new models. loadModels
								// returns at once unless a shop is also picked.
								brandId = type.getId();

								brandName = type.getName();

								brandView.setText(brandName);

								furniture = null;

								modelView.setText("");

								loadModels();

							}
						});
						dialog.show();
					}
				}
			}
		});

		shopSheet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shopNames == null || shopNames.length == 0) {
					showToast("未找到商店");
				} else {

					StringListDialog dialog = new StringListDialog(
							AddDiscountActivity.this,
							R.style.SimpleDialogStyle, shopNames);

					dialog.setActionListener(new StringListDialog.ActionListener() {

						@Override
						public void onAction(StringListDialog dialog, int pos) {

							// shops and shopNames come from the same reply, so the same position
							// gives the matching id and name.
							shopId = shops[pos].getId();
							shopName = shopNames[pos];
							shopView.setText(shopName);

							loadModels();

						}
					});

					dialog.show();

				}
			}
		});

		modelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (models == null || models.length == 0) {
					showToast("未找到商品型号");
				} else {

					StringListDialog dialog = new StringListDialog(
							AddDiscountActivity.this,
							R.style.SimpleDialogStyle, models);

					dialog.setActionListener(new StringListDialog.ActionListener() {

						@Override
						public void onAction(StringListDialog dialog, int pos) {
							// goods and models are parallel, so the tapped model name maps to its
							// goods entry.
							furniture = goods[pos];
							modelView.setText(furniture.getModel());
						}
					});
					dialog.show();

				}
			}
		});

		Button nextBtn = (Button) findViewById(R.id.next);

		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form is cleared only when the save succeeded, so a failed check keeps what
				// the user typed.
				tvInfoTitle.setVisibility(View.GONE);
				if (saveRebate()) {

					nextRefresh();
				}
			}
		});

		Button doneBtn = (Button) findViewById(R.id.done);
		doneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				tvInfoTitle.setVisibility(View.GONE);
				
				// If the current entry is incomplete, the dialog's negative button just closes it
				// so the user can keep editing. The positive button submits the entries already
				// saved and leaves out the current one. Touching outside does not dismiss it.
				if (!saveRebate2()) {

					Dialog dlg = new AlertDialog.Builder(AddDiscountActivity.this)
					.setTitle("警告")
					.setMessage("当前商品信息不完全，是否确认放弃当前商品，并提交已保存商品，或者继续完成当前商品。")
					.setNegativeButton("完成当前商品", null)
					.setPositiveButton("放弃当前并提交",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									submit();

								}
							}).create();
					
					dlg.setCanceledOnTouchOutside(false);
					
					dlg.show();
				} else {
					// Cleared like Next does, so a second Done after a failed submit does not add
					// the same entry again.
					nextRefresh();
					submit();
				}

			}
		});
		
		// Looked up at the end of initViews. The Next and Done listeners read it only when
		// clicked, by which time it is set.
		tvInfoTitle = (TextView) findViewById(R.id.tvInfoTitle);
		tvInfoTitle.setVisibility(View.GONE);
	}

	/**
	 * Needs shop, brand name and category all set. The reused loader's arguments are cleared first
	 * so that values from the previous query do not linger. The reply replaces goods and models
	 * and drops the current model pick.
	 */
	private void loadModels() {
		if (StringUtils.isEmpty(shopId) || StringUtils.isEmpty(brandName)
				|| StringUtils.isEmpty(category)) {

			return;

		}

		if (modelLoader == null) {
			modelLoader = new ModelLoader();
			modelLoader.addLoaderListener(this);
		}

		modelLoader.clearArgs();
		modelLoader.addArg("shop_id", shopId);
		modelLoader.addArg("brand", brandName);
		modelLoader.addArg("category", category);

		modelLoader.load();
	}

	/**
	 * Drops shops, goods and the related picks. Until new replies arrive, the shop and model
	 * dialogs show their not-found toasts.
	 */
	private void clearGoodsInfo() {
		shops = null;
		shopNames = null;
		shopId = null;
		shopName = null;
		shopView.setText("");

		goods = null;
		models = null;
		furniture = null;
		modelView.setText("");
	}

	/**
	 * Builds goods_list with one object per entry (goods_id, price, goods_num, and
	 * partner_goods_code only when a code was typed). It sends this with the total and the first
	 * entry's shop, buy time and contact id. If a put fails, that object is still appended with
	 * the fields set so far. The reply goes to the submitLoader branch of onSuccess.
	 */
	private void submit() {

		if (rebates == null || rebates.size() == 0) {
			showToast("未添加任何商品信息");
			return;
		}

		if (submitLoader == null) {

			submitLoader = new RebatesSaveLoader();

			submitLoader.addLoaderListener(this);
		}

		submitLoader.clearArgs();

		// Reset first, so a second submit after a failure does not add to the earlier total.
		goods_amount = 0;

		int size = rebates.size();

		JSONArray array = new JSONArray();

		for (int i = 0; i < size; i++) {

			Rebate r = rebates.get(i);

			JSONObject info = new JSONObject();

			try {

				info.put("goods_id", r.getGoodsId());
				info.put("price", r.getPrice());
				info.put("goods_num", r.getCount());

				if (!StringUtils.isEmpty(r.getGoodsCode())) {

					info.put("partner_goods_code", r.getGoodsCode());
				}

				// Example: entries 100 × 2 and 50 × 1 give a goods_amount of 250.0.
				goods_amount += r.getPrice() * r.getCount();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			array.put(info);

		}

		Rebate r = rebates.get(0);

		submitLoader.addArg("uid", MirazoAPP.user.getUid());
		submitLoader.addArg("shop_id", r.getShopId());
		submitLoader.addArg("buy_time", r.getDate());
		// Concatenating a double gives text such as "250.0".
		submitLoader.addArg("goods_amount", goods_amount + "");
		submitLoader.addArg("goods_list", array.toString());
		submitLoader.addArg("contact_id", r.getContactId());
		submitLoader.addArg("preferential_way", "1");
		submitLoader.load();

	}

	/**
	 * Checks province, then city, then district, and stops with a toast at the first one missing.
	 * The reply fills shops and shopNames, but the user still has to pick a shop.
	 */
	private void loadShops() {

		if (StringUtils.isEmpty(province)) {

			showToast("未选择省份");

			return;
		}

		if (StringUtils.isEmpty(city)) {

			showToast("未选择城市");

			return;

		}

		if (StringUtils.isEmpty(district)) {

			showToast("未选择区县");

			return;
			
		}

		if (shopsLoader == null) {

			shopsLoader = new DiscountShopsLoader();

			shopsLoader.addLoaderListener(this);
		}

		shopsLoader.clearArgs();
		shopsLoader.addArg("province", province);
		shopsLoader.addArg("city", city);
		shopsLoader.addArg("county", district);
		shopsLoader.load();

	}

	/**
	 * The reply stores the cities, picks one of them and chains on to loading districts.
	 */
	private void loadCities() {

		if (StringUtils.isEmpty(province)) {
			showToast("未选择省份");
			return;
		}

		if (citiesLoader == null) {
			citiesLoader = new CitiesForDiscountLoader();
			citiesLoader.addLoaderListener(this);
		}

		citiesLoader.clearArgs();
		citiesLoader.addArg("province", province);

		citiesLoader.load();
	}

	/**
	 * The request is sent before clearGoodsInfo runs. The old shop and model picks are dropped at
	 * once, so they cannot be saved with the new city while the reply is pending.
	 */
	private void loadDistricts() {

		if (StringUtils.isEmpty(province)) {
			showToast("未选择省份");
			return;
		}

		if (StringUtils.isEmpty(city)) {
			showToast("未选择城市");
			return;
		}

		if (districtLoader == null) {
			districtLoader = new DistrictForDiscountLoader();
			districtLoader.addLoaderListener(this);
		}

		districtLoader.clearArgs();
		districtLoader.addArg("province", province);
		districtLoader.addArg("city", city);

		districtLoader.load();

		clearGoodsInfo();

	}

	/**
	 * Asks for level-1 categories with an empty parent. The reply appends each name to
	 * electricalTypes as a type with no subtypes, which makes a later category pick request that
	 * type's brands.
	 */
	private void loadElectricalType() {

		if (eLoader == null) {
			eLoader = new CategoryForDiscountLoader();
			eLoader.addLoaderListener(this);
		}

		eLoader.addArg("parent_category", "");
		eLoader.addArg("level", "1");

		eLoader.load();

	}

	/**
	 * Every loader created in this activity registers this listener, and each branch below matches
	 * one loader instance.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		if (loader == submitLoader) {

			try {
				JSONObject info = new JSONObject(response);

				int errorCode = info.getInt("errcode");

				// Worked example: with goods_amount 2500 and "rebates" 1800, AfterDiscountActivity
				// receives amount 2500 and discount 700. Each coupon code is stored on the first
				// entry whose "<goods id>-<sequence>" id equals the reply's goods_id.
				if (errorCode == 0) {

					/**
					 *  "rebates":"1800",
	  					"coupons_list":[
            					{
									"goods_id":"1242",
									"coupons_code":"W201500000003"
            					}
	   					],
					 * */
					
					double discount = info.optDouble("rebates", 0);
					
					// A missing coupons_list throws, which lands in the catch below, so the user
					// sees the failure toast and no result screen opens.
					JSONArray codes = info.getJSONArray("coupons_list");
					
					int len = codes.length();
					
					JSONObject obj;
					String gid;
					
					for (int i = 0; i < len; i++) {
						
						obj = codes.getJSONObject(i);
						
						gid = obj.getString("goods_id");
						
						for (Rebate r : rebates) {
							
							if (StringUtils.equals(gid, r.getGoodsId())) {
								
								r.setCouponsCode(obj.optString("coupons_code", ""));
								
								break;
								
								
							}
						}
						
					}
					
					Intent intent = new Intent(this, AfterDiscountActivity.class);

					Bundle b = new Bundle();

					b.putSerializable("rebates", rebates);
					b.putDouble("amount", goods_amount);
					b.putDouble("discount", goods_amount - discount);

					intent.putExtras(b);
					startActivityForResult(intent, 0x401);

				} else if (errorCode == 8) {// 申请失败，折上折额度超过限制

					String msg = info.getString("errmsg");
					double month_category_limit = info.optDouble("monthly_category_limit", 0);
					double day_limit = info.optDouble("day_category_limit", 0);
					double month_limit = info.optDouble("monthly_total_limit", 0);
					
					Intent intent = new Intent(this, AddDiscountFailActivity.class);
					intent.putExtra("msg", msg);
					intent.putExtra("month_category_limit", month_category_limit);
					intent.putExtra("day_limit", day_limit);
					intent.putExtra("month_limit", month_limit);
					
					startActivityForResult(intent, failed_requestCode);

				} else {
					// Any other error code shows errmsg in a dialog. A missing errmsg throws and
					// falls through to the failure toast.
					String msg = info.getString("errmsg");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddDiscountActivity.this).setTitle("提交失败");

					if (StringUtils.isEmpty(msg)) {
						msg = "";
					}

					builder.setMessage(msg).setIcon(R.drawable.ic_launcher)
							.setNegativeButton("确定", null).create().show();

				}
			} catch (Exception e) {
				showToast("提交失败");
				e.printStackTrace();
			}
		} else if (loader == citiesLoader) {
			try {
				JSONObject info = new JSONObject(response);

				JSONArray array = info.getJSONArray("citys");

				int len = array.length();

				cities = new String[len];

				for (int i = 0; i < len; i++) {
					cities[i] = array.getString(i);
				}

				// On the first fill, MirazoAPP.city is used only when MirazoAPP.province is also
				// set, and it is taken even if it is not in the list. Otherwise the first city is
				// used, and shops are also requested if a brand is already picked. loadShops
				// itself stops while district is still empty.
				if (cityFirst) {

					cityFirst = false;

					if (!StringUtils.isEmpty(MirazoAPP.province)
							&& !StringUtils.isEmpty(MirazoAPP.city)) {
						city = MirazoAPP.city;
						cityView.setText(city);
						 loadDistricts();
					} else {

						if (cities != null && cities.length > 0) {
							city = cities[0];

							cityView.setText(city);
							
							loadDistricts();

							if (!StringUtils.isEmpty(brandId)){
								
								loadShops();
							}

						} else {

							city = null;
							cityView.setText("");
						}

					}

				} else {

					// Later fills, which follow a province pick, always take the first city and
					// reload districts.
					if (cities != null && cities.length > 0) {
						city = cities[0];

						cityView.setText(city);
						
						loadDistricts();

					} else {

						city = null;
						cityView.setText("");
					}

				}
			} catch (Exception e) {
				// A bad reply leaves no cities and no city, so the city dialog shows its toast.
				cities = null;
				city=null;
				cityView.setText("");
			}
		} else if(loader == districtLoader){
			try {
				
				JSONObject info = new JSONObject(response);

				JSONArray array = info.getJSONArray("countys");
				
				int len = array.length();

				districts = new String[len];

				for (int i = 0; i < len; i++) {
					districts[i] = array.getString(i);
				}
				
				// The first district is picked at once and shops are loaded for it. An empty list
				// clears both district and city, so saving fails until a city is picked again.
				if (districts != null && districts.length > 0) {
					
					district = districts[0];

					districtView.setText(district);
					
					loadShops();

				} else {

					district = null;
					city=null;
					districtView.setText("");
				}
				
			}catch (Exception e) {
				districts =null;
				district = null;
				districtView.setText("");
			}
		}

		else if (loader == shopsLoader) {
			try {
				JSONObject info = new JSONObject(response);

				JSONArray shopArray = info.getJSONArray("shopList");

				int len = shopArray.length();
				JSONObject o;
				shops = new Shop[len];
				shopNames = new String[len];
				Shop s;

				for (int i = 0; i < len; i++) {

					o = shopArray.getJSONObject(i);

					s = new Shop();
					s.setId(o.optString("shop_id", ""));
					s.setName(o.optString("name", ""));
					shops[i] = s;
					shopNames[i] = s.getName();
				}

			} catch (Exception e) {
				shopId = null;
				shopName = null;
				shopView.setText("");
				goods = new Furniture[0];
				models = new String[0];
				furniture = null;
				modelView.setText("");
			}

		} else if (loader == modelLoader) {
			try {
				JSONObject info = new JSONObject(response);

				JSONArray array = info.getJSONArray("result");

				JSONObject o;

				int len = array.length();
				goods = new Furniture[len];
				models = new String[len];
				Furniture f;
				for (int i = 0; i < len; i++) {
					o = array.getJSONObject(i);
					f = new Furniture();
					f.setId(o.optString("goods_id", ""));
					f.setName(o.optString("goods_name", ""));
					f.setModel(o.optString("model", ""));
					f.setImageUrl(o.optString("image", ""));

					goods[i] = f;
					models[i] = f.getModel();
				}

				furniture = null;
				modelView.setText("");

			} catch (Exception e) {
				goods = new Furniture[0];
				models = new String[0];
				furniture = null;
				modelView.setText("");
				showToast("没有符合要求的商品");
			}
		} else if (loader instanceof BrandsForDiscountLoader) {
			// A reply to an earlier brand request is dropped.
			if (loader != brandLoader) {
				return;
			}
			// Each brand becomes a level-4 subtype whose id is the brand_id the brand pick copies
			// into brandId. On a parse error, the brands added before it stay on the type.
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("brands");
				int len = array.length();

				ElectricalType type;
				JSONObject obj1;

				for (int i = 0; i < len; i++) {

					type = new ElectricalType();

					obj1 = array.getJSONObject(i);
					type.setName(obj1.optString("brand_name"));
					type.setId(obj1.optString("brand_id"));

					type.setLevel(4);
					brandType.addSubtype(type);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (loader == eLoader) {
			// Each category arrives as a plain value and its toString becomes the name. Types are
			// appended without clearing the list first.
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.getJSONArray("categories");
				int len = array.length();

				ElectricalType type;

				for (int i = 0; i < len; i++) {

					type = new ElectricalType();
					type.setName(array.get(i).toString());
					type.setLevel(1);
					electricalTypes.add(type);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The startup reply. refresh must run before loadCities, because loadCities stops
			// without a province.
			try {
				JSONObject info = new JSONObject(response);

				if (info.getInt("errcode") == 0) {

					JSONArray provinceArray = info.getJSONArray("provinces");

					int len = provinceArray.length();
					provinces = new String[len];
					for (int i = 0; i < len; i++) {
						provinces[i] = provinceArray.getString(i);
					}

					refresh();
					loadElectricalType();
					loadCities();

				} else {
					// The positive button closes this screen. The negative one only dismisses the
					// dialog and leaves the form with no provinces.
					String msg = info.getString("errmsg");

					new AlertDialog.Builder(this)
							.setTitle("获取折上折信息失败").setMessage(msg)
							.setIcon(R.drawable.ic_launcher)
							.setPositiveButton("返回",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();

										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
				}
			} catch (Exception e) {
				showToast("加载信息失败");
			}

		}
	}

	/**
	 * Request 0x401 comes from AfterDiscountActivity. This screen finishes after it in every case,
	 * and it sets RESULT_OK through pIntent only when that screen reports submit, passing on the
	 * returned rebate with its consume set to goods_amount.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0x401) {

			if (resultCode == RESULT_OK && data != null) {

				boolean submited = data.getBooleanExtra("submit", false);

				if (submited) {

					Rebate r = (Rebate) data.getSerializableExtra("rebate");

					if (r != null) {

						r.setConsume(goods_amount);

					}

					pIntent.putExtra("submit", true);

					pIntent.putExtra("rebate", r);

					setResult(RESULT_OK, pIntent);
				}

			}

			finish();
		} else if (requestCode == failed_requestCode && resultCode == RESULT_OK) {

			tvInfoTitle.setVisibility(View.VISIBLE);
			
			showToast("申请失败，请您回到申请页面在屏幕上方删除异常申请后，再重新填写数据以申请折上折码。");
			
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					
					scrollView.fullScroll(ScrollView.FOCUS_UP);
					
				}
			});

		}

	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Row edit callback from the adapter. It takes no action.
	 */
	@Override
	public void edit(Rebate r, int index) {

	}

	/**
	 * Asks for confirmation before removing the entry at index. It then resizes the list to the
	 * new count and refreshes the adapter. The goods id sequences of the remaining entries are
	 * left as they were.
	 */
	@Override
	public void delete(Rebate r, final int index) {

		new AlertDialog.Builder(AddDiscountActivity.this).setTitle("提示")
				.setMessage("您确定要删除么？").setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						rebates.remove(index);

						ViewGroup.LayoutParams params = rebatesListView
								.getLayoutParams();

						params.height = (int) (item_height * rebates.size());

						rebatesListView.setLayoutParams(params);

						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				}).show();

	}

}
