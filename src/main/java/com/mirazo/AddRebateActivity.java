/*
 * Collects one or more rebate claims for bought goods through a form and hands them to
 * RebateSubmitActivity. On creation the main loader fetches provinces, brands with their
 * categories and a start time. Choosing a province loads cities; a city plus a brand loads shops;
 * a shop plus a category loads models. Each request goes through a loader whose reply arrives in
 * onSuccess, which tells the replies apart by loader identity. Next validates and stores the
 * current entry, then locks the location, shop, date and voucher fields so later entries share
 * them. Done stores the entry, opens the submit screen, and closes this screen when that one
 * returns.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirazo.loader.AddRebateLoader;
import com.mirazo.loader.CitiesLoader;
import com.mirazo.loader.ContactsLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.ModelLoader;
import com.mirazo.loader.ShopsLoader;
import com.mirazo.model.Brand;
import com.mirazo.model.Furniture;
import com.mirazo.model.Rebate;
import com.mirazo.model.Shop;
import com.mirazo.util.MediaHelper;
import com.mirazo.util.StringUtils;
import com.mirazo.widget.StringListDialog;
import com.mirazo.widget.StringListDialog.ActionListener;
import com.mirazo.widget.gallery.ImageWall;
import com.mirazo.widget.wheelview.WheelShow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRebateActivity extends BaseActivity implements OnClickListener, AddRebateAdapter2.ActionListener{

	ListView rebatesListView;
	
	/**
	 * These two labels act as a two-way radio choice for whether the goods have a unit price; the
	 * selected one shows the radio_sel drawable.
	 */
	TextView hasPrice;
	TextView noPrice;
	EditText priceText;
	
	TextView provinceView;
	TextView cityView;
	TextView shopView;
	EditText buyNoView;
	TextView brandView;
	TextView categoryView;
	TextView modelView;
	
	EditText countview;
	
	
	WheelShow timeText;
	
	View shopSheet;
	View uploadView;
	
	ImageWall wall;
	
	AddRebateAdapter2 adapter;
	/**
	 * Entries saved so far, shared with the list adapter; saveRebate keeps at most one entry per
	 * goods id.
	 */
	ArrayList<Rebate> rebates = new ArrayList<Rebate>();
	
	/**
	 * Parallel to models: goods[i] is the Furniture whose model string is models[i], so a dialog
	 * position indexes both.
	 */
	Furniture[] goods;
	Furniture furniture;
	
	/**
	 * The intent that started this screen, reused as the result intent when a submission succeeds.
	 */
	Intent pIntent;
	
	// 省份
	String[] provinces;
	String province;
	// 城市
	String[] cities;
	String city;
	// 品类
	String[] categories;
	String category;
	// 品牌 name
	String[] brandNames;
	/**
	 * Parallel to brandNames, filled together from the same JSON array.
	 */
	Brand[] brands;
	String brandName;
	// 品牌id
	String brandId;
	// 商店
	Shop[] shops;
	/**
	 * Parallel to shops; the shop dialog's position picks both the id and the name.
	 */
	String[] shopNames;
	String shopName;
	String shopId;
	// 型号
	String[] models;
	
	/**
	 * Height of one list row in pixels; the list view is sized to this times the number of
	 * entries.
	 */
	float item_height;
	
	ModelLoader modelLoader;
	ShopsLoader shopsLoader;
	AddRebateLoader loader;
	ContactsLoader contactsLoader;
	CitiesLoader citiesLoader;
	
	Brand currentBrand;
	
	ScrollView scrollView;
	
	/**
	 * Earliest purchase date accepted; replaced by the server's startTime once the main data
	 * loads.
	 */
	Date startDate = new Date();
	
	MediaHelper mediaHelper;
	
	/**
	 * Recomputed on every save from the image wall.
	 */
	boolean hasImage = false;
	
	/**
	 * Each flag lets only the first province or city result use the location stored in MirazoAPP.
	 */
	boolean provinceFirst = true;
	boolean cityFirst = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_rebate);
		pIntent = getIntent();
		// getDimension converts the dimension resource to pixels as a float.
		item_height = getResources().getDimension(R.dimen.rebate_item_eidt_height);
		initViews();
		setTitle("申请返利");
		loadData();
	}
	
	/**
	 * The main loader is created once and registers this screen, so its reply reaches onSuccess;
	 * reloading only adds arguments again.
	 */
	private void loadData() {
		if (loader == null) {
			loader = new AddRebateLoader();
			loader.addLoaderListener(this);
		}
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("preferential_way", "0");
		loader.load();
	}

	/**
	 * Checks the form field by field, stopping with a toast at the first missing or bad value. It
	 * then merges the entry into rebates, resizes the list and refreshes the adapter. Returns true
	 * only when the entry was stored.
	 */
	private boolean saveRebate(){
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
		
		String buyNo = buyNoView.getText().toString();
		if (StringUtils.isEmpty(buyNo)) {
			showToast("请填写购买凭证号");
			return false;
		}

		String countStr = countview.getText().toString();
		if (StringUtils.isEmpty(countStr)) {
			showToast("请填写商品数量");
			return false;
		}

		int count = Integer.valueOf(countStr);
		
		String dateStr = timeText.getText().toString();
		if (StringUtils.isEmpty(dateStr)) {
			showToast("请选择购买时间");
			return false;
		}
		
		// The date shown by the wheel picker must match this pattern to be accepted.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = formatDate.parse(dateStr);
		} catch (ParseException e1) {
			showToast("请选择正确的日期");
			return false;
		}
		
		// A purchase date later than now is rejected.
		if (date != null && date.after(new Date())) {
			showToast("购买时间不能晚于当前时间");
			return false;
		}
		
		// Rejects dates before startDate; for example with startDate on the 10th, a purchase on
		// the 9th fails and one on the 10th at midnight passes.
		if (date != null && date.before(startDate)) {
			showToast("购买时间必须在注册七天后");
			return false;
		}

		String priceStr = priceText.getText().toString();
		
		double price = 0;
		
		// An empty price stays 0, which is what the no-price mode produces, since that mode clears
		// and disables the field.
		if (!StringUtils.isEmpty(priceStr)) {
			try {
				price = Double.valueOf(priceStr);
			} catch (NumberFormatException e) {
				showToast("请填写正确的商品单价");
				return false;
			}
		}
		
		Rebate r = null;
		boolean has = false;
		
		// Looks for an entry with the same goods id, so picking the same model again merges into
		// that entry instead of adding a row.
		if (rebates != null && rebates.size() > 0){
			for (Rebate rebate : rebates) {
				if (rebate.getGoodsId().equals(furniture.getId())) {
					r = rebate;
					has = true;
					break;
				}
			}
		}
		
		if (r == null){
			r = new Rebate();
		}
		
		// At least one image on the wall is required, and this is checked before the entry is
		// changed or added.
		hasImage = false;
		if (wall.getImages() != null && wall.getImages().size() > 0) {
			hasImage = true;
		}
		
		if (!hasImage) {
			showToast("必须上传返利凭证");
			return false;
		}
		
		// All other fields of a merged entry are overwritten with the current form values.
		r.setImages(wall.getImages());
		r.setProvince(province);
		r.setCity(city);
		r.setBrand(brandName);
		r.setBrandId(brandId);
		r.setShop(shopName);
		r.setShopId(shopId);
		r.setCategory(category);
		r.setGoodsName(furniture.getName());
		r.setModel(furniture.getModel());
		r.setGoodsId(furniture.getId());
		r.setPrice(price);
		// Counts add up when merging: an entry holding 2 units saved again with 3 ends with 5; a
		// new entry starts from its default count.
		r.setCount(r.getCount() + count);
		r.setDate(dateStr);
		r.setImageUrl(furniture.getImageUrl());
		// A merged entry is already in the list, so only a new one is appended.
		if (!has) {
			rebates.add(r);
		}
		// The list height is set by hand so every row shows inside the scroll view; for example 3
		// entries with a 48-pixel row give 144 pixels.
		ViewGroup.LayoutParams params = rebatesListView.getLayoutParams();
		params.height = (int) (item_height * rebates.size());
		rebatesListView.setLayoutParams(params);
		
		adapter.notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Prepares the form for the next entry after a successful save. Location, date, voucher and
	 * shop are disabled so every entry in the batch shares them, while count, price and model are
	 * reset.
	 */
	private void nextRefresh(){
		provinceView.setEnabled(false);
		cityView.setEnabled(false);
		timeText.setEnabled(false);
		shopView.setEnabled(false);
		buyNoView.setEnabled(false);
		shopSheet.setEnabled(false);
		
		// Brand and category keep their values, so the next entry can pick another model from the
		// same list.
		countview.setText("1");
		
		priceText.setText("");
		furniture = null;
		modelView.setText("");
		scrollView.scrollTo(0, 0);
	}
	
	private void refresh(){
		// The first call prefers the province stored in MirazoAPP and falls back to the first
		// listed province. Later calls always take the first one.
		if (provinceFirst) {
			provinceFirst = false;
			if (!StringUtils.isEmpty(MirazoAPP.province)) {
				province = MirazoAPP.province;
				provinceView.setText(province);
			}else{
				if (provinces != null && provinces.length > 0) {
					province = provinces[0];
					provinceView.setText(province);
				}
			}
		}else {
			province = provinces[0];
			provinceView.setText(province);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.done:
			break;
		case R.id.next:
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Binds all views and wires each selector to a StringListDialog whose chosen position indexes
	 * the matching array. Each choice clears or reloads the data that depends on it.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		rebatesListView = (ListView) findViewById(R.id.list);
		// The adapter works on the same rebates list that saveRebate and delete change, so
		// notifyDataSetChanged is enough to refresh it.
		adapter = new AddRebateAdapter2(rebates, this);
		adapter.setActionListener(this);
		rebatesListView.setAdapter(adapter);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		hasPrice = (TextView) findViewById(R.id.hasPrice);
		noPrice = (TextView) findViewById(R.id.noPrice);
		priceText = (EditText) findViewById(R.id.price);
		timeText = (WheelShow) findViewById(R.id.time);
		countview = (EditText) findViewById(R.id.count);
		buyNoView = (EditText) findViewById(R.id.buyNo);
		timeText.initDateTimePicker(this, true);
		
		
		shopSheet = findViewById(R.id.shopSheet);
		
		
		
		hasPrice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hasPrice();
				
			}
		});
		
		noPrice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noPrice();
				
			}
		});
		
		provinceView = (TextView) findViewById(R.id.province);
		cityView = (TextView) findViewById(R.id.city);
		brandView = (TextView) findViewById(R.id.brand);
		categoryView = (TextView) findViewById(R.id.type);
		shopView = (TextView) findViewById(R.id.shop);
		modelView = (TextView) findViewById(R.id.model);
		
		provinceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// After a province is picked, loadCities requests its cities and also drops the
				// shop and model choices.
				StringListDialog dialog = new StringListDialog(AddRebateActivity.this, R.style.SimpleDialogStyle, provinces);
				dialog.setActionListener(new ActionListener() {
					
					@Override
					public void onAction(StringListDialog dialog, int pos) {
						if (provinces != null && provinces.length != 0) {
							province = provinces[pos];
							provinceView.setText(province);
							loadCities();
						}else {
							showToast("未找到省份");
						}
						
					}
				});
				dialog.show();
			}
		});
		
		
		
		cityView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (cities == null || cities.length == 0){
					showToast("未找到城市");
					return;
				}
				
				StringListDialog dialog = new StringListDialog(AddRebateActivity.this, R.style.SimpleDialogStyle, cities);
				dialog.setActionListener(new ActionListener() {
					
					@Override
					public void onAction(StringListDialog dialog, int pos) {
						city = cities[pos];
						cityView.setText(city);
						// The old city's shop and models are dropped. Shops depend on the brand as
						// well as the city, so they are only reloaded once a brand is chosen.
						clearGoodsInfo();
						if (!StringUtils.isEmpty(brandId)) {
							loadShops();
						}
						
					}
				});
				dialog.show();
			}
		});
		
		categoryView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (categories == null || categories.length == 0){
					showToast("未找到品类");
					return;
				}
				
				StringListDialog dialog = new StringListDialog(AddRebateActivity.this, R.style.SimpleDialogStyle, categories);
				dialog.setActionListener(new ActionListener() {
					
					@Override
					public void onAction(StringListDialog dialog, int pos) {
						category = categories[pos];
						categoryView.setText(category);
						loadModels();
					}
				});
				dialog.show();
			}
		});
		
		brandView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (brandNames == null || brandNames.length == 0){
					showToast("未找到品类");
					return;
				}
				
				StringListDialog dialog = new StringListDialog(AddRebateActivity.this, R.style.SimpleDialogStyle, brandNames);
				dialog.setActionListener(new ActionListener() {
					
					@Override
					public void onAction(StringListDialog dialog, int pos) {
						// Picking a brand replaces the category list with that brand's categories
						// and clears the category. A brand whose JSON had no categories array
						// contributes no categories, so the category dialog then shows its
						// empty-list toast.
						currentBrand = brands[pos];
						brandId = brands[pos].getId();
						brandName = brandNames[pos];
						brandView.setText(brandName);
						categories = currentBrand.getCategories();
						category = null;
						categoryView.setText("");
						clearGoodsInfo();
						loadShops();
					}
				});
				dialog.show();
			}
		});
		
		// The shop row reacts through shopSheet, which nextRefresh disables after the first saved
		// entry.
		shopSheet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (shopNames == null || shopNames.length == 0){
					showToast("未找到商店");
					return;
				}
				
				StringListDialog dialog = new StringListDialog(AddRebateActivity.this, R.style.SimpleDialogStyle, shopNames);
				dialog.setActionListener(new ActionListener() {
					
					@Override
					public void onAction(StringListDialog dialog, int pos) {
						// shops and shopNames share positions, so pos selects both the id and the
						// label.
						shopId = shops[pos].getId();
						shopName = shopNames[pos];
						shopView.setText(shopName);
						loadModels();
					}
				});
				dialog.show();
			}
		});
		
		
		
		modelView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (models == null || models.length == 0){
					showToast("未找到商品型号");
					return;
				}
				StringListDialog dialog = new StringListDialog(AddRebateActivity.this, R.style.SimpleDialogStyle, models);
				dialog.setActionListener(new ActionListener() {
					
					@Override
					public void onAction(StringListDialog dialog, int pos) {
						// goods[pos] matches models[pos], the label shown in the dialog.
						furniture = goods[pos];
						modelView.setText(furniture.getModel());
					}
				});
				dialog.show();
			}
		});
		
		// Next keeps the user on this screen for another entry, but only when the current one was
		// saved.
		Button nextBtn = (Button) findViewById(R.id.next);
		nextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (saveRebate()){
					nextRefresh();
				}
			}
		});
		
		// Done also saves the current form first, so it needs a valid entry even when earlier
		// entries exist.
		Button doneBtn = (Button) findViewById(R.id.done);
		doneBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (saveRebate()) {
					Intent intent = new Intent(AddRebateActivity.this, RebateSubmitActivity.class);
					Bundle b = new Bundle();
					// The whole entry list and the wall's images go to the submit screen; its
					// reply comes back under request code 1025.
					b.putSerializable("rebates", rebates);
					b.putSerializable("images", wall.getImages());
					intent.putExtras(b);
					startActivityForResult(intent, 1025);
				}
				
			}
		});
		
		uploadView = findViewById(R.id.rebateUpload);
		uploadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoAction();
			}
		});
		
		// The wall is looked up last but is only used in click handlers and results, which run
		// after initViews.
		wall = (ImageWall) findViewById(R.id.imageWall);
	}
	
	/**
	 * Shows a two-item chooser: item 0 opens the camera through MediaHelper, item 1 opens the
	 * gallery picker with request code 1024.
	 */
	private void photoAction() {
		Context dialogContext = new ContextThemeWrapper(AddRebateActivity.this, android.R.style.Theme_Light);
		
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		choices[0] = "拍照";
		choices[1] = "从相册中选择";
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("选择照片");
		// Passing -1 leaves no item checked; the dialog closes on the first tap.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				switch (which) {
				case 0:
					// The camera path needs mounted external storage; otherwise a toast is shown.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if (mediaHelper == null) {
							// The helper is kept in a field because onActivityResult later reads
							// the path of the photo it took.
							mediaHelper = new MediaHelper(AddRebateActivity.this);
						}
						mediaHelper.startCamera();
					}else {
						showToast("未找到SD卡");
					}
					break;
				case 1:
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, 1024);
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Models need shop, brand name and category together; until all three are set, the call does
	 * nothing. It is called after a category or a shop is chosen.
	 */
	private void loadModels() {
		if (StringUtils.isEmpty(shopId) || StringUtils.isEmpty(brandName) || StringUtils.isEmpty(category)) {
			return;
		}
		if (modelLoader == null) {
			modelLoader = new ModelLoader();
			modelLoader.addLoaderListener(this);
		}
		// Arguments are cleared and set again on every call, so each request carries only the
		// current selection.
		modelLoader.clearArgs();
		modelLoader.addArg("shop_id", shopId);
		modelLoader.addArg("brand", brandName);
		modelLoader.addArg("category", category);
		modelLoader.load();
		
	}

	/**
	 * Returns silently once shopSheet is disabled, so after the first Next the shop list is never
	 * reloaded. Otherwise it needs province, city and brand id, and toasts about the first one
	 * missing.
	 */
	private void loadShops() {
		if (!shopSheet.isEnabled()) {
			return;
		}
		if (StringUtils.isEmpty(province)) {
			showToast("未选择省份");
			return;
		}
		
		if (StringUtils.isEmpty(city)) {
			showToast("未选择城市");
			return;
		}
		
		if (StringUtils.isEmpty(brandId)) {
			showToast("未选择品牌");
			return;
		}
		
		if (shopsLoader == null) {
			shopsLoader = new ShopsLoader();
			shopsLoader.addLoaderListener(this);
		}
		shopsLoader.clearArgs();
		shopsLoader.addArg("province", province);
		shopsLoader.addArg("city", city);
		shopsLoader.addArg("brand_id", brandId);
		shopsLoader.load();
	}
	
	private void loadCities() {
		if (StringUtils.isEmpty(province)) {
			showToast("未选择省份");
			return;
		}
		
		if (citiesLoader == null) {
			citiesLoader= new CitiesLoader();
			citiesLoader.addLoaderListener(this);
		}
		citiesLoader.clearArgs();
		citiesLoader.addArg("province", province);
		citiesLoader.load();
		// Runs right after the request is sent, so the old shop and model choices are gone before
		// the new cities arrive.
		clearGoodsInfo();
	}

	

	/**
	 * Drops the model choice and, only while shops can still be chosen, the shop choice too; once
	 * nextRefresh has locked the shop it is kept.
	 */
	private void clearGoodsInfo(){
		if (shopSheet.isEnabled()) {
			shops = null;
			shopNames = null;
			shopId = null;
			shopName = null;
			shopView.setText("");
		}
		goods = null;
		models = null;
		furniture = null;
		modelView.setText("");
	}
	
	/**
	 * The price mode can only change before the first entry is saved, which keeps every entry in a
	 * batch priced the same way.
	 */
	private void noPrice(){
		if (rebates.size() > 0) {
			return;
		}
		Drawable radio_sel = getResources().getDrawable(R.drawable.radio_sel);
		radio_sel.setBounds(0, 0, radio_sel.getMinimumWidth(), radio_sel.getMinimumHeight());
		noPrice.setCompoundDrawables(radio_sel, null, null, null);

		Drawable radio = getResources().getDrawable(R.drawable.radio);
		radio.setBounds(0, 0, radio.getMinimumWidth(), radio.getMinimumHeight());
		hasPrice.setCompoundDrawables(radio, null, null, null);
		
		priceText.setText("");
		priceText.setEnabled(false);
		priceText.setHint("无单价");
	}
	
	private void hasPrice(){
		if (rebates.size() > 0) {
			return;
		}
		Drawable radio_sel = getResources().getDrawable(R.drawable.radio_sel);
		radio_sel.setBounds(0, 0, radio_sel.getMinimumWidth(), radio_sel.getMinimumHeight());
		hasPrice.setCompoundDrawables(radio_sel, null, null, null);
		

		Drawable radio = getResources().getDrawable(R.drawable.radio);
		radio.setBounds(0, 0, radio.getMinimumWidth(), radio.getMinimumHeight());
		noPrice.setCompoundDrawables(radio, null, null, null);

		priceText.setEnabled(true);
		priceText.setHint("请输入单价");
	}
	
	/**
	 * Replies from the loaders are routed by comparing the loader with each field. Any loader
	 * other than the cities, shops and model loaders is handled as the main data reply.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		if (loader == citiesLoader) {
			try {
				JSONObject info = new JSONObject(response);
				JSONArray array = info.getJSONArray("citys");
				
				int len = array.length();
				cities = new String[len];
				for (int i = 0; i < len; i++) {
					cities[i] = array.getString(i);
				}
				
				if (cityFirst) {
					cityFirst = false;
					// The stored city is used only when both a stored province and a stored city
					// exist; this branch does not request shops.
					if (!StringUtils.isEmpty(MirazoAPP.province) && !StringUtils.isEmpty(MirazoAPP.city)) {
						city = MirazoAPP.city;
						cityView.setText(city);
					}else {
						if (cities != null && cities.length > 0) {
							city = cities[0];
							cityView.setText(city);
							if (!StringUtils.isEmpty(brandId)) {
								loadShops();
							}
						}else {
							city = null;
							cityView.setText("");
						}
					}
				}else {
					// Later city results always select the first city and reload shops if a brand
					// is already chosen; an empty result clears the city.
					if (cities != null && cities.length > 0) {
						city = cities[0];
						cityView.setText(city);
						if (!StringUtils.isEmpty(brandId)) {
							loadShops();
						}
					}else {
						city = null;
						cityView.setText("");
					}
				}
			} catch (Exception e) {
				// Any failure while reading the reply leaves no city selected.
				city = null;
				cityView.setText("");
			}
		}else if (loader == shopsLoader) {
			try {
				JSONObject info = new JSONObject(response);
				JSONArray array = info.getJSONArray("result");
				
				
				int len = array.length();
				// Both arrays are rebuilt at the reply's length, so positions keep matching
				// between shops and shopNames.
				shops = new Shop[len];
				shopNames = new String[len];
				Shop s;
				JSONObject obj;
				for (int i = 0; i < len; i++) {
					obj = array.getJSONObject(i);
					s = new Shop();
					s.setId(obj.optString("shop_id", ""));
					s.setName(obj.optString("name", ""));
					shops[i] = s;
					shopNames[i] = s.getName();
				}
			} catch (Exception e) {
				// On a failed shop reply the shop is cleared and the model arrays become empty
				// rather than null; the model dialog then shows its empty-list toast.
				shopId = null;
				shopName = null;
				shopView.setText("");
				goods = new Furniture[0];
				models = new String[0];
				furniture = null;
				modelView.setText("");
			}
		}else if (loader == modelLoader) {
			try {
				JSONObject info = new JSONObject(response);
				JSONArray array = info.getJSONArray("result");
				
				
				int len = array.length();
				goods = new Furniture[len];
				models = new String[len];
				Furniture f;
				JSONObject obj;
				for (int i = 0; i < len; i++) {
					obj = array.getJSONObject(i);
					f = new Furniture();
					f.setId(obj.optString("goods_id", ""));
					f.setName(obj.optString("goods_name", ""));
					f.setModel(obj.optString("model", ""));
					f.setImageUrl(obj.optString("image", ""));
					goods[i] = f;
					models[i] = f.getModel();
				}
				// A new model list always clears the previous model choice, because its goods may
				// not be in the new list.
				furniture = null;
				modelView.setText("");
			} catch (Exception e) {
				goods = new Furniture[0];
				models = new String[0];
				furniture = null;
				modelView.setText("");
				showToast("没有符合要求的可返利商品");
			}
		}else{
			try {
				JSONObject info = new JSONObject(response);
				// A zero errcode means success; any other value shows errmsg in a dialog whose
				// button closes this screen.
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					JSONArray array = info.getJSONArray("provinces");
					int len = array.length();
					provinces = new String[len];
					for (int i = 0; i < len; i++) {
						provinces[i] = array.getString(i);
					}
					
					array = info.getJSONArray("brands");
					
					len = array.length();
					brandNames = new String[len];
					brands = new Brand[len];
					Brand b;
					JSONObject obj;
					for (int i = 0; i < len; i++) {
						obj = array.getJSONObject(i);
						b = new Brand();
						b.setId(obj.optString("brand_id", ""));
						b.setName(obj.optString("name", ""));
						brands[i] = b;
						brandNames[i] = b.getName();
						// The categories array is optional per brand; missing category_name values
						// become empty strings through optString.
						JSONArray array2 = obj.optJSONArray("categories");
						if (array2 != null) {
							int len2 = array2.length();
							String[] categories = new String[len2];
							JSONObject jo;
							for (int j = 0; j < len2; j++) {
								jo = array2.getJSONObject(j);
								categories[j] = jo.optString("category_name");
							}
							b.setCategories(categories);
						}
					}
					
					// startTime is read as milliseconds; when it is missing, 0 gives the epoch, so
					// the earliest-date check then passes any realistic date.
					startDate = new Date(info.optLong("startTime", 0));
					
					// refresh must set the province before loadCities, which refuses to run
					// without one.
					refresh();
					loadCities();
				}else {
					String msg = info.getString("errmsg");
					new AlertDialog.Builder(this).setTitle("获取返利信息失败").setMessage(msg)
					.setIcon(R.drawable.ic_launcher).setPositiveButton("返回", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
				}
			} catch (Exception e) {
				showToast("加载返利信息失败");
			}
			
		}
	}
	

	/**
	 * Handles three requests: 1024 adds a gallery image by its file path, the camera request adds
	 * the photo MediaHelper saved, and 1025 is the submit screen's reply.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1024 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Resolves the picked content URI to a file path through the MediaStore DATA column,
			// and the cursor is closed once the value is read. An empty path adds nothing.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				if (!StringUtils.isEmpty(picturePath)) {
					wall.addImage(picturePath);
				}
			}

		} else if (requestCode == MediaHelper.REQUEST_CODE_TAKE_CAMERA && resultCode == RESULT_OK) {
			// A photo path is added only when this screen created the helper in photoAction.
			if (mediaHelper != null) {
				if (!StringUtils.isEmpty(mediaHelper.getImagePath())) {
					wall.addImage(mediaHelper.getImagePath());
				}
			}
		}else if (requestCode == 1025) {
			// Only a successful submission passes the returned rebate back to the caller, in the
			// original intent with the submit flag.
			if (resultCode == RESULT_OK && data != null) {
				boolean submited = data.getBooleanExtra("submit", false);
				if (submited) {
					Rebate r = (Rebate) data.getSerializableExtra("rebate");
					pIntent.putExtra("submit", true);
					pIntent.putExtra("rebate", r);
					setResult(RESULT_OK, pIntent);
				}
			}
			// This screen closes after the submit screen returns, whether or not anything was
			// submitted.
			finish();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}

	/**
	 * Asks for confirmation, then removes the entry at index and shrinks the list height to match
	 * the remaining row count.
	 */
	@Override
	public void delete(Rebate r, final int index) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要删除么？")
		.setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				rebates.remove(index);
				ViewGroup.LayoutParams params = rebatesListView.getLayoutParams();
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

	@Override
	public void edit(Rebate r, int index) {
		
	}

}
