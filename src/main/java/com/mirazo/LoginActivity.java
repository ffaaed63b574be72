/*
 * Signs a user in with username and password. On success it stores the returned profile in the
 * userInfo preferences and in MirazoAPP.user, then moves to HomeActivity. The username field is
 * prefilled from those same preferences. When the server rejects the login with options set to
 * activation, the typed credentials are forwarded to JQRegisterActivity to complete the account. A
 * link below the form lets the user choose phone or email verification for resetting the password.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.LoginV2Loader;
import com.mirazo.loader.PasswordResetLoader;
import com.mirazo.model.User;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	EditText usernameView;
	EditText pwdView;

	String username;
	String pwd;

	LoginV2Loader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initViews();
		setTitle("登录");
		
		usernameView = (EditText) findViewById(R.id.username);
		pwdView = (EditText) findViewById(R.id.password);

		SharedPreferences sp = getSharedPreferences("userInfo", 0);
		if (sp != null) {
			usernameView.setText(sp.getString("username", ""));
		}

		Button b = (Button) findViewById(R.id.login_Btn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		TextView tv = (TextView) findViewById(R.id.forget);
		tv.setText(Html.fromHtml("<u>忘记密码？<u>"));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset before the dialog opens because item 0 is preselected and the choice
				// listener fires only when the user taps an item. Without the reset, an earlier
				// choice would carry over.
				verifyType = 0;
				new AlertDialog.Builder(LoginActivity.this).setTitle("选择验证方式")
						.setIcon(R.drawable.ic_launcher)
						.setSingleChoiceItems(new String[] { "手机验证", "邮箱验证" }, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										verifyType = which;
									}
								}).setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 0 and 1 follow the order of the two dialog items; any
										// other value opens nothing.
										if (verifyType == 0) {
											Intent i = new Intent(LoginActivity.this,
													VerifyByPhoneActivity.class);
											startActivity(i);
										}else if(verifyType ==1){
											Intent i = new Intent(LoginActivity.this,
													VerifyByMailActivity.class);
											startActivity(i);
										}
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	// 重设密码方式 0--手机 1--邮箱
	private int verifyType = 0;

	/**
	 * Username and then password are checked only for emptiness. The shared loader is created
	 * once, and its args are cleared before each attempt.
	 */
	private void login() {
		username = usernameView.getText().toString();

		pwd = pwdView.getText().toString();

		if (StringUtils.isEmpty(username)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空",
					Toast.LENGTH_SHORT).show();

		} else if (StringUtils.isEmpty(pwd)) {
			Toast.makeText(getApplicationContext(), "密码不能为空",
					Toast.LENGTH_SHORT).show();
		}
		else {
			if (loader == null) {
				loader = new LoginV2Loader();
				loader.addLoaderListener(this);
			}
			loader.clearArgs();

			loader.addArg("username", username);
			loader.addArg("password", pwd);

			loader.load();
		}
	}

	PasswordResetLoader resetLoader;

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		if (loader == resetLoader) {
			try {
				// The reset reply either reports success or shows the server errmsg. A missing
				// errmsg throws and falls to the generic toast.
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					showToast("已发送链接到您的邮箱，请前往邮箱进行下一步操作");
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg)) {
						showToast("请求失败");
					} else {
						showToast("请求失败：" + msg);
					}
				}
			} catch (Exception e) {
				showToast("请求失败");
			}
		} else {
			try {
				// For errcode 0, userInfo must contain nick, avatar_1, uid and user_id. If one is
				// missing, the call throws, nothing is saved and the generic failure toast shows.
				JSONObject info = new JSONObject(response);
				int errcode = info.getInt("errcode");
				if (errcode == 0) {
					User user = new User();
					JSONObject userInfo = info.getJSONObject("userInfo");

					// The name is the username as typed, which the prefill in onCreate shows on
					// the next visit.
					user.setName(username);
					user.setNick(userInfo.getString("nick"));
					user.setAvatar(userInfo.getString("avatar_1"));
					user.setUid(userInfo.getString("uid"));
					user.setUser_id(userInfo.getString("user_id"));
					// purchase_card and vip are optional and default to an empty string and false.
					user.setBuyCard(userInfo.optString("purchase_card",""));
					user.setVip(userInfo.optBoolean("vip", false));

					SharedPreferences.Editor editor = getSharedPreferences(
							"userInfo", 0).edit();
					editor.putString("username", user.getName());
					editor.putString("password", pwd);
					editor.putString("nick", user.getNick());
					editor.putString("uid", user.getUid());
					editor.putString("user_id", user.getUser_id());
					editor.putString("avatar", user.getAvatar());
					editor.putBoolean("vip", user.isVip());
					editor.putString("buycard",user.getBuyCard());
					editor.commit();

					MirazoAPP.user = user;

					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					// optString gives an empty string when options is absent, so only an explicit
					// activation value opens JQRegisterActivity. This screen is not finished in
					// that case, so Back returns here.
					String options = info.optString("options");
					if(options!=null && options.equals("activation")){
						Intent intent = new Intent(this, JQRegisterActivity.class);
						intent.putExtra("username", username);
						intent.putExtra("password", pwd);
						startActivity(intent);
					}else{
						showToast("登录失败，请检查用户名密码");
					}
				}
			} catch (Exception e) {
				showToast("登录失败");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
