/*
 * Activation form: after checking that the code and password are non-empty, it sends both through
 * JQActiviteLoader. On success it passes them to JQRegisterActivity as username and password and
 * closes itself. The underlined button only finishes this screen, returning to whatever started
 * it.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.JQActiviteLoader;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class JQLoginActivity extends BaseActivity {

	EditText codeView, pwdView;
	String code, pwd;
	JQActiviteLoader loader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jqlogin);
		initViews();
		setTitle("激活");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		codeView = (EditText) findViewById(R.id.code);
		pwdView = (EditText) findViewById(R.id.password);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setText(Html.fromHtml("<u>已经激活过了？<u>"));
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button activiteBtn = (Button) findViewById(R.id.activite);
		activiteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is checked before the password; an empty field shows a toast and
				// returns before any request is sent.
				code = codeView.getText().toString();
				if (StringUtils.isEmpty(code)) {
					showToast("请输入激活码");
					return;
				}
				pwd = pwdView.getText().toString();
				if (StringUtils.isEmpty(pwd)) {
					showToast("请输入密码");
					return;
				}
				// The loader is created and this activity registered on first use only; clearArgs
				// removes the previous attempt's code and password.
				if (loader == null) {
					loader = new JQActiviteLoader();
					loader.addLoaderListener(JQLoginActivity.this);
				}
				loader.clearArgs();
				loader.addArg("code", code);
				loader.addArg("password", pwd);
				loader.load();
			}
		});
	}

	/**
	 * errcode 0 opens registration with the entered code as username; otherwise errmsg is appended
	 * to the failure toast. A missing errmsg throws, and the catch shows the plain failure
	 * message.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errorCode = info.getInt("errcode");
			if (errorCode == 0) {
				Intent intent = new Intent(JQLoginActivity.this, JQRegisterActivity.class);
				intent.putExtra("username", code);
				intent.putExtra("password", pwd);
				startActivity(intent);
				finish();
			} else {
				String msg = info.getString("errmsg");
				if (StringUtils.isEmpty(msg)) {
					showToast("激活失败");
				} else {
					showToast("激活失败：" + msg);
				}
			}
		} catch (Exception e) {
			showToast("激活失败");
			e.printStackTrace();
		}
	}

}
