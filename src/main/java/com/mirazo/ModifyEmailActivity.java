/*
 * Changes the account's login email after a confirmation dialog. The new email and the current
 * password are validated locally, then sent with the signed-in user's uid through a loader created
 * once in onCreate. The current email shown is the username stored in the userInfo preferences. On
 * success the activity returns RESULT_OK and closes, asking the user to log in again.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.ModifyEmailLoader;

import org.json.JSONObject;

public class ModifyEmailActivity extends BaseActivity {
	
	private EditText etNewEmail;
	private EditText etPassword;
	private ModifyEmailLoader mLoader;
	private TextView etCurrentMail;
	
	private String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_email);
		initViews();
		setTitle("修改登录邮箱");

		mLoader = new ModifyEmailLoader();
		mLoader.addLoaderListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();

		etNewEmail = (EditText) findViewById(R.id.new_email);
		etPassword = (EditText) findViewById(R.id.password);
		etCurrentMail = (TextView) findViewById(R.id.tvCurrentEmail);
		
		// Falls back to an empty string when nothing is stored; verifyInput compares the new email
		// against this value.
		userName = getSharedPreferences("userInfo", 0).getString("username","");
		etCurrentMail.setText("当前邮箱为："+userName);
		// 确认修改
		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ModifyEmailActivity.this)
								.setTitle("提示")
								.setMessage("您确定更改邮箱么？")
								.setIcon(R.drawable.ic_launcher)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
										
										if (verifyInput()) {
											String email = etNewEmail.getText().toString().trim();
											String pass = etPassword.getText().toString().trim();
											
											// Relies on MirazoAPP.user having been set by a login
											// or an activation; otherwise getUid has no user to
											// read.
											mLoader.addArg("uid", MirazoAPP.user.getUid());
								        	mLoader.addArg("password", pass);
								        	mLoader.addArg("email", email);
											
								        	mLoader.load();
										}
									}

								}).setNegativeButton("取消", null).show();
							}
				});
	}

	@Override
	public void onSuccess(InfoLoader loader, JSONObject info) {
		super.onSuccess(loader, info);
		
		showToast("邮箱修改成功，请重新登陆。");
		setResult(RESULT_OK);
		finish();
	}
	
	// 校验输入信息
	private boolean verifyInput(){
		
		// Checks run in order: empty email, empty password, then same as current. Only the first
		// failing field gets the error and the focus.
		String email = etNewEmail.getText().toString().trim();
		if (email.isEmpty()) {
			etNewEmail.setError("邮箱不能为空");
			etNewEmail.requestFocus();

			return false;
		}
		
		String pass = etPassword.getText().toString().trim();

		if (pass.isEmpty()) {
			etPassword.setError("密码不能为空");
			etPassword.requestFocus();

			return false;
		}
		
		// Exact comparison after trimming, so changing only the letter case counts as a new email.
		if(userName.equals(email)){
			etNewEmail.setError("邮箱不能与当前邮箱相同");
			etNewEmail.requestFocus();

			return false;
		}
		
		return true;
	}
}
