/*
 * Lets the user bind a purchase card number to their account or unbind the current one. Each
 * button lazily creates its own loader, clears the old arguments and sends the uid and card;
 * onSuccess tells the two replies apart by loader identity. On success the card is written to
 * MirazoAPP.user and to the userInfo preferences, and the label is redrawn from MirazoAPP.user.
 */
package com.mirazo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirazo.loader.BindBuyCardLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.UnBindBuyCardLoader;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

/**
 * The user's purchase card: bind a card number or unbind the current one, keeping MirazoAPP.user
 * and the saved "buycard" preference in step.
 */
public class BuycardActivity extends BaseActivity {

	TextView cardView;
	EditText cardNoView;
	BindBuyCardLoader bindLoader;
	UnBindBuyCardLoader unbindLoader;
	/**
	 * The trimmed number from the last bind tap, kept so onSuccess saves the value that was
	 * actually sent even if the field has changed since.
	 */
	String card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycard);
		initViews();
		setTitle("购物卡");
	}

	@Override
	protected void initViews() {
		super.initViews();
		cardView = (TextView) findViewById(R.id.buyCard);
		cardNoView = (EditText) findViewById(R.id.cardNo);
		refresh();

		findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				card = cardNoView.getText().toString().trim();
				if (StringUtils.isEmpty(card)) {
					showToast("请输入购物卡号");
					return;
				}
				if (bindLoader == null) {
					bindLoader = new BindBuyCardLoader();
					bindLoader.addLoaderListener(BuycardActivity.this);
				}
				// Loaders are reused, so old arguments are cleared before the new ones are added.
				bindLoader.clearArgs();
				bindLoader.addArg("uid", MirazoAPP.user.getUid());
				bindLoader.addArg("purchase_card", card);
				bindLoader.load();
			}
		});

		findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no card saved on the user, the request is not sent at all.
				if (StringUtils.isEmpty(MirazoAPP.user.getBuyCard())) {
					showToast("您还没有绑定购物卡");
					return;
				}
				if (unbindLoader == null) {
					unbindLoader = new UnBindBuyCardLoader();
					unbindLoader.addLoaderListener(BuycardActivity.this);
				}
				unbindLoader.clearArgs();
				unbindLoader.addArg("uid", MirazoAPP.user.getUid());
				unbindLoader.addArg("purchase_card", MirazoAPP.user.getBuyCard());
				unbindLoader.load();
			}
		});
	}

	/**
	 * Reads from MirazoAPP.user, so it reflects the last successful bind or unbind.
	 */
	private void refresh() {
		String c = MirazoAPP.user.getBuyCard();
		cardView.setText(StringUtils.isEmpty(c) ? "未绑定" : c);
	}

	/**
	 * Updates memory and the userInfo preferences together so the card survives a restart; commit
	 * writes synchronously.
	 */
	private void saveCard(String c) {
		MirazoAPP.user.setBuyCard(c);
		SharedPreferences.Editor editor = getSharedPreferences("userInfo", 0).edit();
		editor.putString("buycard", c);
		editor.commit();
		refresh();
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// Any loader other than the bind loader is treated as the unbind reply.
		String action = loader == bindLoader ? "绑定" : "解绑";
		try {
			JSONObject info = new JSONObject(response);
			int errorCode = info.getInt("errcode");
			if (errorCode == 0) {
				if (loader == bindLoader) {
					saveCard(card);
					cardNoView.setText("");
				} else {
					// A successful unbind is stored as an empty string, which refresh shows as the
					// unbound label.
					saveCard("");
				}
				showToast(action + "成功");
			} else {
				// getString throws if errmsg is missing; the catch below then shows the plain
				// failure toast.
				String msg = info.getString("errmsg");
				if (StringUtils.isEmpty(msg)) {
					showToast(action + "失败");
				} else {
					showToast(action + "失败：" + msg);
				}
			}
		} catch (Exception e) {
			showToast(action + "失败");
		}
	}
}
