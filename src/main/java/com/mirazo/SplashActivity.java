/*
 * Checks for a newer app version before opening the app, then shows the first-run guide once or
 * opens the home screen. onCreate sends the platform and the installed version code to
 * CheckUpdatesLoader. A reply that offers an update asks the user whether to download it. An error
 * code, no update, a parse error, a network failure or a declined update all go to beginStart.
 * beginStart opens NewGuideActivity the first time, tracked by a flag in shared preferences, and
 * otherwise waits a second and opens HomeActivity with the FIRST_STARTED extra passed through.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.mirazo.loader.CheckUpdatesLoader;
import com.mirazo.loader.InfoLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Four guide images; setCurView accepts positions 0 to 3 only.
	 */
	private static final int[] pics = { R.drawable.whatsnew_00, R.drawable.whatsnew_01, R.drawable.whatsnew_02, R.drawable.whatsnew_03 };

	private CheckUpdatesLoader mLoader;
	/**
	 * Read from the launching intent and passed unchanged to HomeActivity.
	 */
	private boolean isFirstStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mLoader = new CheckUpdatesLoader();
		mLoader.addLoaderListener(this);
		mLoader.addArg("platform", "android");
		isFirstStarted = getIntent().getBooleanExtra("FIRST_STARTED", false);

		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		// If the package lookup fails, no update check is sent and startup goes on at once.
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			int versionCode = packInfo.versionCode;
			mLoader.addArg("version_code", Integer.toString(versionCode));
			mLoader.load();
		} catch (PackageManager.NameNotFoundException e) {
			beginStart();
			e.printStackTrace();
		}

	}

	private void beginStart() {
		if (!isGuideShowed()) {
			// The flag is stored before the guide opens, so the guide shows on the first launch
			// only.
			setGuideShowed();

			// 跳转到介绍页面
			Intent intent = new Intent(this, NewGuideActivity.class);
			startActivity(intent);

			finish();
		} else {
			start();
		}
	}

	public void setGuideShowed() {
		SharedPreferences preferences = getSharedPreferences("mirazo", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as the int 1 under "GuideShowed" in the private "mirazo" preferences; commit
		// writes it before returning.
		editor.putInt("GuideShowed", 1);
		editor.commit();
	}

	public boolean isGuideShowed() {
		SharedPreferences settings = getSharedPreferences("mirazo", MODE_PRIVATE);
		// A missing key reads as 0, meaning the guide has not been shown.
		int result = settings.getInt("GuideShowed", 0);
		return result == 0 ? false : true;
	}

	private void start() {
		if (vp != null) {
			vp.setVisibility(View.GONE);
			startBtn.setVisibility(View.GONE);
		}
		Handler handler = new Handler();
		// After 1000 ms HomeActivity opens and the splash finishes, so Back does not return to it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, HomeActivity.class);
				intent.putExtra("FIRST_STARTED", isFirstStarted);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	private ViewPager vp;
	private Button startBtn;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void setCurView(int position) {
		// Out-of-range positions, e.g. 4 or -1, are ignored.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		// The tag must be an Integer; it is unboxed to the page position.
		int position = (Integer) v.getTag();

		setCurView(position);

	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			final JSONObject info = new JSONObject(response);
			int errCode = info.getInt("errcode");
			// Any nonzero errcode skips the update prompt and continues startup.
			if (errCode != 0) {
				beginStart();
				return;
			}
			boolean update = info.getString("update").equals("true");
			if (update) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("发现新版本，是否需要下载？").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The download URL opens in whatever app handles it, and the splash
							// closes; a missing downloadUrl shows a failure toast and continues
							// startup.
							Uri uri = Uri.parse(info.getString("downloadUrl"));
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							finish();
						} catch (JSONException e) {
							showToast("下载失败");
							beginStart();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						beginStart();
					}
				}).show();
				info.optString("versionCode");
				info.optString("versionName");
			} else {
				beginStart();
			}
		} catch (JSONException e) {
			beginStart();
		}
	}

	@Override
	public void onFailure(InfoLoader loader, String msg) {
		beginStart();
	}
}
