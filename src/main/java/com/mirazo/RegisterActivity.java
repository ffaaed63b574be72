/*
 * Lets a user sign up through a third-party account via ShareSDK. Each platform button calls
 * register with a platform name, which attaches a listener and starts a profile request on that
 * platform. The listener's callbacks turn the outcome into a Message sent to registerHandler, and
 * handleMessage acts on it. On completion, the platform's stored nickname, token, user id and
 * token secret, plus the avatar URL kept in icon, are passed to RegisterMoreActivity.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements Handler.Callback {
	
	/**
	 * Created in onCreate with this activity as callback, so listener results arriving on any
	 * thread are handled by handleMessage on the thread that created it.
	 */
	private Handler registerHandler;
	/**
	 * Avatar URL written by onComplete before its message is sent and read by handleMessage when
	 * building the next screen; empty when no known key was found.
	 */
	String icon = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		registerHandler = new Handler(this);
		
		initViews();
		
		setTitle("注册");
	}
	
	protected  void initViews(){
		super.initViews();
		
		View v = findViewById(R.id.qq);
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				qqRegister();
				
			}
			
		});
		
		v = findViewById(R.id.weibo);
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				weiboRegister();
				
			}
			
		});
		
		v = findViewById(R.id.renren);
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				renrenRegister();
				
			}
			
		});
		
		v = findViewById(R.id.douban);
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doubanRegister();
				
			}
			
		});
	}
	
	private void register(String name){
		Platform plat = ShareSDK.getPlatform(this, name);
		plat.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform platform, int action, Throwable t) {
				t.printStackTrace();

				Message msg = new Message();
				// arg1 carries the outcome (1 complete, 2 error, 3 cancel) and arg2 the platform
				// action code used in the toast text.
				msg.arg1 = 2;
				msg.arg2 = action;
				msg.obj = platform;
				registerHandler.sendMessage(msg);
				
			}

			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				icon="";
				if(res != null){
					try{
						// Keys are tried in this order and the first one present wins; for an
						// avatar list, the last entry's url is used. Any cast or lookup failure
						// leaves icon empty.
						if(res.containsKey("avatar_hd")){
							icon = res.get("avatar_hd").toString();
						}else

						if(res.containsKey("figureurl_qq_2")){
							icon = res.get("figureurl_qq_2").toString();
						}else
						if(res.containsKey("avatar")){
							ArrayList<HashMap> avatars = (ArrayList<HashMap>)res.get("avatar");
							if(avatars.size()>0){
								HashMap hm = avatars.get(avatars.size()-1);
								if(hm.containsKey("url")){
									icon = hm.get("url").toString();
								}
							}
							
						}else
						if(res.containsKey("icon")){
							icon = res.get("icon").toString();
						}
						
					}catch(Exception e){
						icon="";
					}
				}
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = platform;
				registerHandler.sendMessage(msg);
			}

			public void onCancel(Platform platform, int action) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.arg2 = action;
				msg.obj = platform;
				registerHandler.sendMessage(msg);
			}
		});
		// Starts the profile request; the listener above receives the outcome.
		plat.showUser(null);
	}

	private void qqRegister(){
		register("QZone");
	}
	
	private void weiboRegister(){
		register("SinaWeibo");
	}
	
	private void renrenRegister(){
		register("Renren");
	}
	
	private void doubanRegister(){
		register("Douban");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Maps a platform action code to a label for the toast text; codes not listed give "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 7:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		case 9:
			return "ACTION_SHARE";
		default:
			return "UNKNOWN";
		}
	}
	
	/**
	 * Returns a display label for the four supported platforms, an empty string for any other
	 * name, and null when the platform or its name is null.
	 */
	private String getPlatformName(Platform plat){
		if (plat == null) {
			return null;
		} else {
			String name = plat.getName();
			if (name == null) {
				return null;
			} else {
				String label = "";
				if ("SinaWeibo".equals(name)) {
					label = "新浪微博";
				} else if ("Renren".equals(name)) {
					label = "人人网";
				} else if ("QZone".equals(name)) {
					label = "QQ";
				} else if ("Douban".equals(name)) {
					label = "豆瓣";
				}
				return label;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			// 成功，继续执行下面的注册流程
			text = plat.getName() + " completed at " + text;
			showToast(text);

		}
		default: {
			String userName = plat.getDb().get("nickname");
			// A missing, empty or literal "null" nickname is replaced by the platform label, so a
			// QZone account without a nickname gets the QQ label.
			if (userName == null || userName.length() <= 0
					|| "null".equals(userName)) {
				userName = getPlatformName(plat);
			}
			String accessToken = plat.getDb().getToken();
			String openId = plat.getDb().getUserId();
			String type = "";
			// type is passed on as the account kind; an unsupported platform leaves it empty.
			String name = plat.getName();
			if ("SinaWeibo".equals(name)) {
				type = "weibo";
			} else if ("Renren".equals(name)) {
				type = "renren";
			} else if ("QZone".equals(name)) {
				type = "qq";
			} else if ("Douban".equals(name)) {
				type = "douban";
			}
			
			String tokenSecret = plat.getDb().getTokenSecret();
			Intent intent = new Intent(RegisterActivity.this, RegisterMoreActivity.class);
			intent.putExtra("nickName",userName);
			intent.putExtra("type", type);
			intent.putExtra("id", openId);
			intent.putExtra("token", accessToken);
			intent.putExtra("tokenSecret", tokenSecret);
			intent.putExtra("icon", icon);
			RegisterActivity.this.startActivity(intent);
			// Closes this screen so that going back from the next screen does not return here.
			RegisterActivity.this.finish();
			break;
		}
		case 2: {
			// 失败
			text = plat.getName() + " caught error at " + text;
			showToast(text);
			break;
		}

		case 3: {

			// 取消
			text = plat.getName() + " canceled at " + text;
			showToast(text);
			break;
		}
		}
		return false;
	}
}
