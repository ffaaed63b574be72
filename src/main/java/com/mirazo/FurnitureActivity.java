/*
 * Shows one product that arrives in the Intent as a serialized Furniture. It requests the
 * product's details, then fills the image pager, page dots, description and rebate figure, and
 * saves the product with a view timestamp to the local database. Three loaders share the single
 * onSuccess callback, which tells them apart by reference. The collect and uncollect replies flip
 * the product's collected flag and the button text, and any other reply is handled as the detail
 * response. Other buttons open the comments, a shop map and a share dialog, each keyed by the
 * product id.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mirazo.loader.CollectLoader;
import com.mirazo.loader.GoodsInfoLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.UncollectLoader;
import com.mirazo.model.Furniture;
import com.mirazo.util.StringUtils;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FurnitureActivity extends BaseActivity {

	ViewGroup pageBoard;
	TextView selectPage;
	ViewPager gallery;
	/**
	 * Holds the large image URLs from the detail response, in the same order as the medium images
	 * in the pager, so one pager position indexes both lists.
	 */
	ArrayList<String> bigImages = new ArrayList<String>();
	TextView nameView, detailView;
	TextView rebateNumber;
	View bottomBar;
	Button collectBtn, commentBtn;

	Furniture f;
	GoodsInfoLoader loader;
	CollectLoader collectLoader;

	UncollectLoader uncollectLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_furniture);
		initViews();
		setTitle("商品详情");
		setRightImage(R.drawable.share);

		// When the Intent has no furniture extra, the name stays unset and no detail request is
		// made.
		f = (Furniture) getIntent().getSerializableExtra("furniture");
		if (f != null) {
			nameView.setText(f.getName());
			loadDetail();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		bottomBar = findViewById(R.id.bottomBar);
		collectBtn = (Button) findViewById(R.id.collect);
		commentBtn = (Button) findViewById(R.id.comment);
		rebateNumber = (TextView) findViewById(R.id.rebateNumber);

		collectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				collect();
			}
		});

		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				comment();
			}
		});

		pageBoard = (ViewGroup) findViewById(R.id.pageBoard);
		// The first dot starts out as the selected one, matching the pager's first page.
		selectPage = (TextView) pageBoard.getChildAt(0);
		gallery = (ViewPager) findViewById(R.id.image);
		gallery.setOffscreenPageLimit(3); // cache for three page
		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Stops parent containers from claiming the drag, so swipes reach the pager.
				// Returning false leaves the pager's own touch handling in place.
				gallery.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The page dots are pageBoard's children by index, so the dot for page N is child
				// N. The previously selected dot goes back to the white point background.
				TextView t = (TextView) pageBoard.getChildAt(position);
				if (selectPage != null)
					selectPage.setBackgroundResource(R.drawable.white_point);
				t.setBackgroundResource(R.drawable.page_bg);
				selectPage = t;
			}

		});

		nameView = (TextView) findViewById(R.id.name);
		detailView = (TextView) findViewById(R.id.detail);

		View v = findViewById(R.id.shopLoc);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map screen takes a list of goods ids; here the list holds only this product.
				ArrayList<String> goods_ids = new ArrayList<String>();
				goods_ids.add(f.getId());
				Intent intent = new Intent(FurnitureActivity.this,
						ShopMap2Activity.class);
				intent.putStringArrayListExtra("goods", goods_ids);
				startActivity(intent);
			}
		});
	}

	private void collect() {
		// A visitor who is not logged in is sent to the login choice screen instead of collecting.
		if (MirazoAPP.user == null) {
			Intent intent = new Intent(this, LoginChoiceActivity.class);
			startActivity(intent);
		} else {
			// 判断是否已经收藏
			if (f.isCollected()) {
				// The current collected flag decides the request. Uncollecting sends the id
				// wrapped in a JSON array, so id 42 goes as ["42"], while collecting sends the
				// bare goods_id.
				if (uncollectLoader == null) {
					uncollectLoader = new UncollectLoader();
					uncollectLoader.addLoaderListener(this);
				}
				uncollectLoader.clearArgs();
				uncollectLoader.addArg("uid", MirazoAPP.user.getUid());
				JSONArray array = new JSONArray();
				array.put(f.getId());
				uncollectLoader.addArg("goods_ids", array.toString());
				uncollectLoader.load();
			} else {
				if (collectLoader == null) {
					collectLoader = new CollectLoader();
					collectLoader.addLoaderListener(this);
				}
				collectLoader.clearArgs();
				collectLoader.addArg("uid", MirazoAPP.user.getUid());
				collectLoader.addArg("goods_id", f.getId());
				collectLoader.load();
			}
		}
	}

	private void comment() {
		Intent intent = new Intent(this, CommentsListActivity.class);
		intent.putExtra("goods_id", f.getId());
		startActivity(intent);
	}

	private void loadDetail() {
		if (loader == null) {
			loader = new GoodsInfoLoader();
			loader.addLoaderListener(this);
		}
		loader.addArg("goods_id", f.getId());
		// The city argument falls back to a fixed default city name when the app has no city set.
		loader.addArg("city", MirazoAPP.city != null ? MirazoAPP.city : "北京");
		// uid is added only for a logged-in user; the reply's collected flag is read later in
		// onSuccess.
		if (MirazoAPP.user != null)
			loader.addArg("uid", MirazoAPP.user.getUid());
		loader.load();
	}

	/**
	 * The title bar's right image is set to the share icon in onCreate. Tapping it opens the share
	 * dialog, not silent and with no platform preset.
	 */
	@Override
	protected void rightAction() {
		 showShare(false, null);
	}

	 /**
	  * Builds the share content from the product. Type 1 gets one title and text and any other
	  * type the other, and both texts link to the product page by its id. The first large image is
	  * attached when the list has one.
	  */
	 private void showShare(boolean silent, String platform) {
	 OnekeyShare oks = new OnekeyShare();
	 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
	 // 地址
	 oks.setAddress("12345678901");
	 // 标题
	 if (f.getType() == 1)
	 oks.setTitle("分享家电");
	 else oks.setTitle("分享家具");
	 // 标题的网络链接
	 oks.setTitleUrl("http://shop.example/");
	 // 分享内容
	 if (f.getType() == 1)
	 oks.setText("我在优家发现一个很好的家电:http://www.shop.example/goods/index?goodsId="+f.getId()+";" +
	 		"客户端下载：http://www.shop.example/about/phone");
	 else
	 oks.setText("我在优家发现一个很好的家具:http://www.shop.example/goods/index?goodsId="+f.getId()+";" +
	 		"客户端下载：http://www.shop.example/about/phone");
	 // 图片网络路径
	 if(bigImages != null && bigImages.size() > 0)
	 	oks.setImageUrl(bigImages.get(0));
	 // 网络访问地址
	 oks.setUrl("http://www.sharesdk.cn");
	 // 站点
	 oks.setSite("优家");
	 // 站点地址
	 oks.setSiteUrl("http://shop.example/");
	
	 oks.setSilent(silent);
	 // A platform is set only when one is passed; rightAction passes null.
	 if (platform != null) {
	 oks.setPlatform(platform);
	 }
	
	 oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
	 
	 oks.show(this);
	
	 }

	@Override
	public void onSuccess(InfoLoader loader, String response) {

		// Replies are matched to loaders by identity. Anything other than the two collect loaders
		// is treated as the detail response.
		if (loader == collectLoader) {
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					showToast("收藏成功");
					// The local flag and the button label change only after errcode 0, so a failed
					// request leaves both as they were.
					f.setCollected(true);
					collectBtn.setText("取消收藏");
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg))
						showToast("收藏失败");
					else
						showToast("收藏失败：" + msg);
				}
			} catch (Exception e) {
				showToast("收藏失败");
				e.printStackTrace();
			}
		} else if (loader == uncollectLoader) {
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					showToast("取消收藏成功");
					f.setCollected(false);
					collectBtn.setText("收藏");
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg))
						showToast("取消收藏失败");
					else
						showToast("取消收藏失败：" + msg);
				}
			} catch (Exception e) {
				showToast("取消收藏失败");
				e.printStackTrace();
			}

		} else {

			try {
				JSONObject info = new JSONObject(response);
				JSONObject goodsInfo = info.getJSONObject("goodsInfo");
				JSONArray imgList = info.getJSONArray("img_list");
				// At most six images are used: a list of 9 gives len 6. The same len later reveals
				// only the first six page dots.
				int len = imgList.length();
				if (len > 6)
					len = 6;
				for (int i = 0; i < len; ++i) {
					JSONObject imgInfo = imgList.getJSONObject(i);
					f.addImage(imgInfo.getString("medium"));
					bigImages.add(imgInfo.getString("big"));
				}
				// Fields missing from goodsInfo fall back to an empty detail and a discount of 0;
				// a missing collected flag counts as not collected.
				f.setDetail(goodsInfo.optString("goods_details", ""));
				f.setDiscount((float) goodsInfo.optDouble("rebates", 0.0));
				f.setCollected(info.optBoolean("collected", false));
				if (f.isCollected())
					collectBtn.setText("取消收藏");

				ImagePagerAdapter adapter = new ImagePagerAdapter(this,
						f.getImage_list());
				adapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(int currentPosition) {
						if(bigImages == null || bigImages.size() == 0 ) {
							showToast("未找到商品大图");
							return;
						}
						Intent intent = new Intent(FurnitureActivity.this, LargeImageActivity.class);
						intent.putExtra("page", currentPosition);
						intent.putStringArrayListExtra("images", bigImages);
						startActivity(intent);
					}

				});

				gallery.setAdapter(adapter);
				detailView.setText(f.getDetail());
				if (f.getType() == 1) {
					TextView t = (TextView) findViewById(R.id.preDis);
					t.setText("到店议价后再享总价  ");
					// For type 1 the discount shows as a 折 figure: a discount of 0.15 gives
					// (int)(100 * 0.85) = 85. Other types show a percentage, so 0.05 gives 5%.
					int dis = (int) (100 * (1 - f.getDiscount()));
					rebateNumber.setText(dis + "");
					TextView t1 = (TextView) findViewById(R.id.sufixDis);
					t1.setText(" 折");
				} else
					rebateNumber.setText(""
							+ (int) (100 * f.getDiscount()) + "%");

				// 打开页码
				for (int i = 0; i < len; ++i) {
					pageBoard.getChildAt(i).setVisibility(View.VISIBLE);
				}
				
				// The DAO is keyed by String. createOrUpdate inserts the product or updates its
				// existing row, so a repeat visit refreshes the view time instead of adding a
				// second row.
				Dao<Furniture, String> dao =  this.getDBHelper().getDao(Furniture.class);
				f.setViewTime(new Date().getTime());
				dao.createOrUpdate(f);

			} catch (Exception e) {
				// UI changes made before the failure remain, and a toast tells of the failure.
				showToast("获取商品详情失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
