/*
 * Home screen that restores a saved session, sends taps on its tiles to other screens, and shows
 * the user's avatar and current city. When MirazoAPP.user is empty but preferences still hold a
 * uid, onCreate logs in again with the stored username and password through LoginV2Loader.
 * onSuccess then builds a User, rewrites the preferences and sets MirazoAPP.user. Most tiles store
 * their target in the shared intent field and start clickScale, whose end listener launches that
 * intent, so a screen opens only after the press animation. onResume refreshes the avatar and city
 * each time the screen returns.
 */
package com.mirazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.LoaderListener;
import com.mirazo.loader.LoginV2Loader;
import com.mirazo.model.User;
import com.mirazo.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends Activity implements LoaderListener {

	/**
	 * Press animation length in milliseconds; a tile's target screen starts only after this delay.
	 */
	private static final int DURATION_SCALE = 200;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	ScaleAnimation clickScale;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Target of the next clickScale end; each tile handler overwrites it before starting the
	 * shared animation, so the last tap decides which screen opens.
	 */
	Intent intent;
	ImageView userImage;
	TextView cityView, specialView;
	LoginV2Loader loader;
	/**
	 * Kept from the auto-login so onSuccess can store them; username also becomes the User name,
	 * since the response's userInfo is not read for it.
	 */
	String username, pwd;
	/**
	 * Comes from the FIRST_STARTED extra; when true, a tutorial prompt is shown at the end of
	 * onCreate.
	 */
	private boolean isFirstStart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		isFirstStart = getIntent().getBooleanExtra("FIRST_STARTED", false);
		// Auto-login runs only when no user is in memory and a previous successful login saved a
		// non-empty uid; logout drops uid, so after logout this branch is skipped.
		if (MirazoAPP.user == null) {
			SharedPreferences sp = getSharedPreferences("userInfo", 0);
			if (sp != null) {
				String uid = sp.getString("uid", "");
				if (!StringUtils.isEmpty(uid)) {
					username = sp.getString("username", "");
					pwd = sp.getString("password", "");
					login(username, pwd);
				}
			}
		}
		// The default drawable is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_def).showImageForEmptyUri(R.drawable.user_def)
				.showImageOnFail(R.drawable.user_def).cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
		userImage = (ImageView) findViewById(R.id.userImage);
		cityView = (TextView) findViewById(R.id.city);
		specialView = (TextView) findViewById(R.id.special);
		specialView.setText("特惠");

		// Shrinks to 90% around the view's centre, so a 200px tile becomes 180px; with fill-after
		// off it springs back to full size when done.
		clickScale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		clickScale.setDuration(DURATION_SCALE);
		clickScale.setFillEnabled(true);
		clickScale.setFillAfter(false);
		clickScale.setFillBefore(true);
		clickScale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Opens whichever screen the last tile handler chose; the field is never cleared,
				// so it still holds that target afterwards.
				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.pin_stick);
				}
			}
		});

		View v = findViewById(R.id.stroll);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(HomeActivity.this, StrollActivity.class);
				v.startAnimation(clickScale);
			}
		});
		v = findViewById(R.id.setting);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(HomeActivity.this, SettingActivity.class);
				v.startAnimation(clickScale);
			}
		});
		v = findViewById(R.id.rebate);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guests go to login choice and VIP users to the rebate board; other users get a
				// dialog offering a VIP request, and that path starts its screen directly without
				// the press animation.
				if(MirazoAPP.user == null) {
					intent = new Intent(HomeActivity.this, LoginChoiceActivity.class);
					v.startAnimation(clickScale);
				} else {
					if(MirazoAPP.user.isVip()){
						intent = new Intent(HomeActivity.this, RebateBoardActivity.class);
						v.startAnimation(clickScale);
					}else {
						new AlertDialog.Builder(HomeActivity.this).setTitle("提示").setMessage("您现在还不是VIP用户，无法进行返利，您要申请VIP账户么？")
								.setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										intent = new Intent(HomeActivity.this, VipRequestActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.pin_stick);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				}
			}
		});
		v = findViewById(R.id.around);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(HomeActivity.this, AroundActivity.class);
				v.startAnimation(clickScale);
			}
		});
		
		v = findViewById(R.id.search);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(HomeActivity.this, SearchActivity.class);
				v.startAnimation(clickScale);
			}
		});
		
		v = findViewById(R.id.plan);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests are sent to login choice, logged-in users to the collect list; both wait
				// for the animation.
				if(MirazoAPP.user == null) {
					intent = new Intent(HomeActivity.this, LoginChoiceActivity.class);
				} else {
					intent = new Intent(HomeActivity.this, CollectListActivity.class);
				}
				v.startAnimation(clickScale);
			}
		});
		
		// The avatar area toggles: a logged-in user is asked to log out, a guest goes straight to
		// login choice.
		v = findViewById(R.id.userBg);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MirazoAPP.user != null) {
					logout();
				} else {
					intent = new Intent(HomeActivity.this, LoginChoiceActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.pin_stick);
				}
			}
		});
		
		// Opens the city list without the press animation; onResume rereads MirazoAPP.city when
		// this screen returns.
		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(HomeActivity.this, CitiesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.pin_stick);
			}
		});
		
		// Initialized here and stopped in onDestroy, so the SDK's span matches this activity's
		// lifetime.
		ShareSDK.initSDK(this);
		
		// The positive button shows a long, centred toast pointing to the help entry in settings;
		// the negative one opens UserHellp2Activity.
		if(isFirstStart) {
			new AlertDialog.Builder(HomeActivity.this).setTitle("提示").setMessage("了解必采折上折使用教程").setIcon(R.drawable.ic_launcher)
			.setPositiveButton("知道了！", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast toast = Toast.makeText(getApplicationContext(), "如果您再次想了解必采折上折使用教程，请进入【设置】-【新手帮助】内查看", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			})
			.setNegativeButton("去看教程", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(HomeActivity.this, UserHellp2Activity.class);
					startActivity(i);
				}
			}).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * One loader is reused, and this activity is registered as its listener only on creation, so
	 * repeated logins don't add duplicate callbacks; clearArgs drops the previous call's
	 * arguments.
	 */
	private void login(String username, String pwd) {
		if (loader == null) {
			loader = new LoginV2Loader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("username", username);
		loader.addArg("password", pwd);
		loader.load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out state resets the image, since an earlier avatar may still be shown; a
		// logged-in user's avatar is loaded again.
		if (MirazoAPP.user == null) {
			userImage.setImageResource(R.drawable.user_def);
		}
		loadUserAvatar();
		cityView.setText(MirazoAPP.city);
	}

	@Override
	public void onStartLoad(InfoLoader loader) {
	}

	/**
	 * errcode 0 is success: nick, avatar_1, uid and user_id are required, and a missing one throws
	 * into the catch. purchase_card defaults to empty and vip to false. The fields are saved and
	 * MirazoAPP.user is set. Any other errcode with options equal to activation opens
	 * JQLoginActivity; everything else, malformed JSON included, shows a login-failed toast.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errcode = info.getInt("errcode");
			if (errcode == 0) {
				User user = new User();
				JSONObject userInfo = info.getJSONObject("userInfo");
				user.setName(username);
				user.setNick(userInfo.getString("nick"));
				user.setAvatar(userInfo.getString("avatar_1"));
				user.setUid(userInfo.getString("uid"));
				user.setUser_id(userInfo.getString("user_id"));
				user.setBuyCard(userInfo.optString("purchase_card", ""));
				user.setVip(userInfo.optBoolean("vip", false));
				// 保存数据
				SharedPreferences.Editor editor = getSharedPreferences("userInfo", 0)
						.edit();
				editor.putString("username", user.getName());
				editor.putString("password", pwd);
				editor.putString("nick", user.getNick());
				editor.putString("uid", user.getUid());
				editor.putString("user_id", user.getUser_id());
				editor.putString("avatar", user.getAvatar());
				editor.putString("buycard", user.getBuyCard());
				editor.putBoolean("vip", user.isVip());
				// commit writes synchronously, so the saved uid is on disk for the next onCreate
				// check.
				editor.commit();
				MirazoAPP.user = user;
				loadUserAvatar();
			} else {
				String options = info.optString("options");
				if (options != null && options.equals("activation")) {
					Intent intent = new Intent(HomeActivity.this, JQLoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinishLoad(InfoLoader loader) {
	}

	@Override
	public void onFailure(InfoLoader loader, String msg) {
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation, then ends the whole process through System.exit instead of
	 * finishing only this activity.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("确定退出？").setMessage("您确定退出该程序吗？").setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Does nothing when logged out; with animateFirstListener, the avatar fades in only the first
	 * time each URL is shown.
	 */
	private void loadUserAvatar() {
		if (MirazoAPP.user != null) {
			imageLoader.displayImage(MirazoAPP.user.getAvatar(), userImage, options, animateFirstListener);
		}
	}
	
	/**
	 * Confirming wipes every saved preference except username. Dropping uid stops the next
	 * onCreate from logging in again. The method then clears MirazoAPP.user and puts back the
	 * default image.
	 */
	private void logout() {
		new AlertDialog.Builder(this).setTitle("退出？").setMessage("您确定要退出当前账号吗？").setIcon(R.drawable.ic_launcher)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SharedPreferences sp = getSharedPreferences("userInfo", 0);
				if (sp != null) {
					SharedPreferences.Editor editor = sp.edit();
					String username = sp.getString("username", "");
					editor.clear();
					editor.putString("username", username);
					editor.commit();
				}
				MirazoAPP.user = null;
				userImage.setImageResource(R.drawable.user_def);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Keeps every URI already shown in a static list that only grows and lasts as long as the
	 * process, so the 500 ms fade plays only on the first successful display of each image.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
