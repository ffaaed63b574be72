/*
 * Starts a password reset by email. The submit button reads the address and, if it is not empty,
 * sends it to PasswordResetLoader. A reply with errcode 0 shows a confirmation dialog whose button
 * opens LoginActivity. Any other code or an unreadable reply shows a failure toast.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.PasswordResetLoader;
import com.mirazo.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyByMailActivity extends BaseActivity {
	private EditText etMail;

	private Button submitBtn;

	private String mail;

	private PasswordResetLoader resetLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_by_mail);

		initViews();

		setTitle("邮箱验证");
	}

	@Override
	protected void initViews() {
		super.initViews();

		etMail = (EditText) findViewById(R.id.Addr);

		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verify();
			}
		});
	}

	private void verify() {
		mail = etMail.getText().toString();
		// An empty address shows a toast and sends nothing.
		if (StringUtils.isEmpty(mail)) {
			showToast("邮箱不能为空");
			return;
		}

		// The loader and its listener are created once and reused by later submits.
		if (resetLoader == null) {
			resetLoader = new PasswordResetLoader();
			resetLoader.addLoaderListener(this);
		}

		resetLoader.addArg("email", mail);
		resetLoader.load();
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// The base handling runs before the reply is parsed.
		super.onSuccess(loader, response);
		try {
			JSONObject json = new JSONObject(response);
			int errcode = json.getInt("errcode");
			// Only errcode 0 counts as sent; other codes and parse errors show the same failure
			// toast.
			if (errcode == 0) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("已发送链接到您的邮箱，请前往邮箱进行下一步操作。").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(VerifyByMailActivity.this, LoginActivity.class);
						startActivity(i);

						// Finishing means Back from the login screen does not return to this form.
						finish();
					}
				}).show();
			} else {
				showToast("提交失败");
			}
		} catch (JSONException e) {
			showToast("提交失败");
		}
	}
}
