/*
 * Base class for the app's screens that ties together the shared title bar, toasts, a lazily
 * opened ORMLite database helper and the default LoaderListener callbacks. A loader calls
 * onStartLoad, then onSuccess or onFailure, then onFinishLoad; the first and last show and hide
 * one reused progress dialog. onSuccess(String) parses the reply and passes it on to
 * onSuccess(JSONObject) only when errcode is 0, so subclasses override either the raw or the
 * parsed handler. Subclasses must call setContentView before initViews, and their layout needs the
 * titleLeft and titleRight views.
 */
package com.mirazo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.LoaderListener;
import com.mirazo.util.StringUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: the shared title bar, toasts, the local database and default loader
 * callbacks (a progress dialog while loading, errcode handling on success).
 */
public class BaseActivity extends Activity implements LoaderListener {

	/**
	 * Created on the first load and reused for later ones.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Null until getDBHelper is first called; onDestroy releases it only in that case.
	 */
	private DBHelper dbHelper;

	/**
	 * Looks up titleLeft and titleRight without a null check, so the current layout must contain
	 * both.
	 */
	protected void initViews() {
		// The left title button always closes the screen.
		findViewById(R.id.titleLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.titleRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightAction();
			}
		});
	}

	/**
	 * Sets both the window title and the custom title bar text; layouts without titleText only get
	 * the window title.
	 */
	public void setTitle(String title) {
		super.setTitle(title);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * Makes the right title icon visible, since the layout may start with it hidden; taps on it go
	 * to rightAction.
	 */
	protected void setRightImage(int drawableRes) {
		ImageView right = (ImageView) findViewById(R.id.titleRight);
		right.setImageResource(drawableRes);
		right.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing by default; subclasses override it to give the right title icon an action.
	 */
	protected void rightAction() {
	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * OpenHelperManager counts each getHelper call, so the helper is fetched at most once per
	 * activity and released once in onDestroy to keep that count balanced.
	 */
	public DBHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
		}
		return dbHelper;
	}

	@Override
	public void onStartLoad(InfoLoader loader) {
		// A dialog shown on an activity that is already finishing would be attached to a window
		// that is going away, so it is skipped.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, R.style.CustomProgressDialog);
		}
		progressDialog.show();
	}

	@Override
	public void onFinishLoad(InfoLoader loader) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onFailure(InfoLoader loader, String msg) {
		showToast("网络请求失败");
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// A missing or non-integer errcode throws JSONException and is reported as a parse
		// failure, the same as a reply that is not JSON.
		try {
			JSONObject info = new JSONObject(response);
			if (info.getInt("errcode") == 0) {
				onSuccess(loader, info);
			} else {
				// optString returns an empty string when errmsg is absent, which falls back to the
				// generic failure message.
				String msg = info.optString("errmsg");
				showToast(StringUtils.isEmpty(msg) ? "请求失败" : msg);
			}
		} catch (JSONException e) {
			showToast("数据解析失败");
		}
	}

	/**
	 * Called by onSuccess(InfoLoader, String) only when the reply's errcode is 0.
	 */
	public void onSuccess(InfoLoader loader, JSONObject info) {
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog's window from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
		super.onDestroy();
	}
}
