/*
 * Completes a third-party sign-up, using the platform identity and token passed in by the previous
 * screen. The user can fill in nickname, email and password and confirm through the title's right
 * action, which sends them with the platform credentials through RegLoader. Or the user can skip,
 * which sends only the platform credentials through SkipRegLoader. Both loaders report to the same
 * onSuccess, which saves the returned user to preferences, makes it the app's current user and
 * closes the screen.
 */
package com.mirazo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.RegLoader;
import com.mirazo.loader.SkipRegLoader;
import com.mirazo.model.User;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class RegisterMoreActivity extends BaseActivity {
	
	EditText nameView;
	EditText emailView;
	EditText pwdView;

	String openId;
	String userName;
	String nick;
	String type;
	String accessToken;
	String tokenSecret;
	
	String pwd;
	String email;
	
	RegLoader loader;
	SkipRegLoader skipLoader;
	
	String icon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_more);
		
		userName = getIntent().getStringExtra("nickName");
		accessToken = getIntent().getStringExtra("token");
		openId = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		tokenSecret = getIntent().getStringExtra("tokenSecret");
		icon = getIntent().getStringExtra("icon");
		
		initViews();
		setTitle("注册");
	}
	
	protected void initViews(){
		super.initViews();
		// Hides the title's left control, leaving the confirm image as the only title action.
		findViewById(R.id.titleLeft).setVisibility(View.GONE);
		setRightImage(R.drawable.icon_ok);
		
		
		nameView = (EditText)findViewById(R.id.name);
		nameView.setText(userName);
		emailView = (EditText)findViewById(R.id.email);
		pwdView = (EditText)findViewById(R.id.password);
		
	  	View skipView = findViewById(R.id.cancel);
		
		skipView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				skip();
			}

			
		});
		
		
		
	}
	
	private void skip(){
		if (skipLoader == null) {
			skipLoader = new SkipRegLoader();
			skipLoader.addLoaderListener(this);
		}
		skipLoader.clearArgs();
		// Skipping sends no email, nickname or password, only the platform identity, token, token
		// secret and avatar.
		skipLoader.addArg("open_id", openId);
		skipLoader.addArg("type", type);
		skipLoader.addArg("token", accessToken);
		skipLoader.addArg("oauth_token_secret", tokenSecret);
		skipLoader.addArg("avatar",icon);
		skipLoader.load();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onSuccess(InfoLoader loader, String string) {
		try {
			JSONObject info = new JSONObject(string);
			int errcode = info.getInt("errcode");
			if (errcode != 0) {
				showToast("注册失败");
			} else {
				User user = new User();
				JSONObject userInfo = info.getJSONObject("userInfo");
				// email and pwd hold whatever rightAction last read; after a skip with no earlier
				// confirm they are still null.
				user.setName(email);
				user.setNick(userInfo.getString("nick"));
				user.setAvatar(userInfo.getString("avatar_1"));
				user.setUid(userInfo.getString("uid"));
				user.setUser_id(userInfo.getString("user_id"));
				// vip falls back to false when the response omits it.
				user.setVip(userInfo.optBoolean("vip", false));
				SharedPreferences pre = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pre.edit();
				editor.putString("username", user.getName());
				editor.putString("password", pwd);
				editor.putString("nick", user.getNick());
				editor.putString("uid", user.getUid());
				editor.putString("user_id", user.getUser_id());
				editor.putString("avatar", user.getAvatar());
				editor.putBoolean("vip", user.isVip());
				editor.commit();
				MirazoAPP.user = user;
				
				finish();
			}
		} catch (Exception e) {
			showToast("注册失败");
		}
	}

	@Override
	protected void rightAction() {
		String nick = nameView.getText().toString();
		email = emailView.getText().toString();
		pwd = pwdView.getText().toString();
		
		if(StringUtils.isEmpty(nick)){
			showToast("昵称不能为空");
		}else if(StringUtils.isEmpty(email)){
			showToast("邮箱不能为空");
		}else if(StringUtils.isEmpty(pwd)){
			showToast("密码不能为空");
		}else if(pwd.length() > 20 || pwd.length() < 6){
			showToast("密码必须在6位和20位之间");
		}else{
			// The loader is made once and reused; clearArgs removes the previous attempt's
			// arguments before the new ones are added.
			if (loader == null) {
				loader = new RegLoader();
				loader.addLoaderListener(this);
			}
			loader.clearArgs();
			loader.addArg("email", email);
			loader.addArg("nick", nick);
			loader.addArg("password", pwd);
			
			loader.addArg("open_id", openId);
			loader.addArg("type", type);
			loader.addArg("token", accessToken);
			loader.addArg("oauth_token_secret", tokenSecret);
			loader.addArg("avatar",icon);
			loader.load();
			
		}
		
	}
	


}
