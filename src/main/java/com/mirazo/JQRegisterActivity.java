/*
 * Completes an account that the server flagged for activation. The user enters a phone number, an
 * SMS code, an email and a new password, and these are sent together with the original username
 * and password from the launching Intent. A separate request asks the server to send the SMS code.
 * When that request succeeds, a Timer thread counts down and a main-thread Handler shows the count
 * on the code button. A successful activation stores the returned profile in the userInfo
 * preferences and in MirazoAPP.user, then opens HomeActivity and closes this screen.
 */
package com.mirazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mirazo.loader.ActivationV2Loader;
import com.mirazo.loader.GetPhoneVCodeLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.User;
import com.mirazo.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JQRegisterActivity extends BaseActivity {

	Button getVCodeBtn;
	EditText emailView;
	EditText phoneVCodeView;
	EditText phoneView;
	EditText pwdView;
	EditText pwdConfirmView;
	CheckBox agreeBox; 
	TextView tvAgreeLink;
	
	
	/**
	 * Original credentials from the launching Intent, sent unchanged as username and password in
	 * the activation request; they are null if the extras are absent.
	 */
	String userName;
	String password;
	
	/**
	 * Last values read from the form. onSuccess later reuses email as the stored user name and
	 * newPassword as the stored password.
	 */
	String phone;
	String email;
	String phoneVCode;
	String newPassword;

	/**
	 * Both loaders are created lazily on first use and then reused. onSuccess tells the two
	 * requests apart by comparing the reporting loader to this reference.
	 */
	GetPhoneVCodeLoader getPhoneVCodeLoader; 
	ActivationV2Loader loader; // 账户激活
	
	Timer timer; // 60秒计时器
	TimerTask timerTask;
	/**
	 * Seconds left in the resend countdown. The Timer thread writes it and mHandler reads it on
	 * the main thread.
	 */
	int timerCounter = 0;
	/**
	 * Created in initViews on the main thread, so handleMessage runs there and can update views,
	 * which the Timer thread cannot.
	 */
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jqregister);

		// Read before initViews, so the credentials are in place before any button can trigger
		// submitAction.
		userName = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");

		initViews();
		setTitle("完善账号信息");
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		phoneView = (EditText) findViewById(R.id.phone);
		phoneVCodeView = (EditText) findViewById(R.id.verifyCode);
		emailView = (EditText) findViewById(R.id.email);
		pwdView = (EditText) findViewById(R.id.password);
		pwdConfirmView = (EditText) findViewById(R.id.pwdconfirm);
		agreeBox = (CheckBox) findViewById(R.id.agreeBox);
		agreeBox.setChecked(true);
		tvAgreeLink = (TextView) findViewById(R.id.tvAgreeLink);
		// 使协议链接可点击
		tvAgreeLink.setMovementMethod(LinkMovementMethod.getInstance());
		String aggreementTitle = "我已认真阅读并接受《必采免责协议》";
		SpannableString spannableString = new SpannableString(aggreementTitle);
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(JQRegisterActivity.this,
						DisclaimerActivity.class);
				startActivity(intent);
			}
		};
		// Offsets 10 to 16 cover the six characters between the title brackets, so only the
		// agreement name is clickable. Any change to the text means these indices must be
		// recomputed.
		spannableString.setSpan(clickSpan, 10, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreeLink.setText(spannableString);

		Button b = (Button) findViewById(R.id.submitBtn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAction();
			}
		});
		
		getVCodeBtn = (Button) findViewById(R.id.getVCodeBtn);
		getVCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCodeAction();
			}
		});
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The counter is read from the field, not from msg.what. The label updates on
				// every tick. At zero the timer is torn down and the button restored; otherwise
				// the button stays disabled so no second request starts during the countdown.
				getVCodeBtn.setText("获取验证码("+timerCounter+")");
				if (timerCounter<=0) {
					stopTimer();
					getVCodeBtn.setEnabled(true);
					getVCodeBtn.setText("获取验证码");
				}else{
					if(getVCodeBtn.isEnabled()){
						getVCodeBtn.setEnabled(false);
					}
				}
			}
		};
	}
	
	private void startTimer(){
		// Guarded on timer, so repeated successful code requests during a running countdown
		// neither start a second timer nor reset the counter.
		if(timer==null){
			timer= new Timer();
			timerCounter=60;
			if(timerTask==null){
				timerTask = new TimerTask() {
					@Override
					public void run() {
						timerCounter--;
						mHandler.sendEmptyMessage(timerCounter);
					}
				};
			}
			// The task fires at once and then every 1000 ms. The first tick shows 59, and the tick
			// at about 59 seconds reaches 0 and ends the countdown.
			timer.schedule(timerTask, 0, 1000);
		}
	}
	
	/**
	 * Both objects are nulled because a cancelled Timer or TimerTask cannot be scheduled again, so
	 * startTimer must build fresh ones. Called from the handler at zero and from onDestroy.
	 */
	private void stopTimer(){
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask =null;
		}
	}
	
	/**
	 * Only checks that the phone field is non-empty. The countdown starts later, in onSuccess, and
	 * only when the server answers errcode 0.
	 */
	private void getVerifyCodeAction(){
		phone = phoneView.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
		}else{
			if (getPhoneVCodeLoader==null) {
				getPhoneVCodeLoader = new GetPhoneVCodeLoader();
				getPhoneVCodeLoader.addLoaderListener(this);
			}
			// Args are cleared before each request because the same loader instance is reused
			// across taps.
			getPhoneVCodeLoader.clearArgs();
			getPhoneVCodeLoader.addArg("phone", phone);
			getPhoneVCodeLoader.load();
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: code, phone, password, then
	 * confirmation, then the agreement box, which initViews pre-checks. An empty or different
	 * confirmation counts as a mismatch. Email is sent as entered, even if empty.
	 */
	private void submitAction() {
		phoneVCode= phoneVCodeView.getText().toString();
		phone=phoneView.getText().toString();
		email = emailView.getText().toString();
		newPassword = pwdView.getText().toString();
		String pwdConf = pwdConfirmView.getText().toString();

		if (StringUtils.isEmpty(phoneVCode)) {
			showToast("验证码不能为空");
		} else if(StringUtils.isEmpty(phone)){
			showToast("手机号码不能为空");
		} else if (StringUtils.isEmpty(newPassword)) {
			showToast("密码不能为空");
		} else if (StringUtils.isEmpty(pwdConf)
				|| !pwdConf.equals(newPassword)) {
			showToast("密码不匹配");
		} else if (!agreeBox.isChecked()) {
			showToast("必须接受必采免责协议");
		} else {
			if (loader == null) {
				loader = new ActivationV2Loader();
				loader.addLoaderListener(this);
			}
			loader.clearArgs();
			
			loader.addArg("username", userName);
			loader.addArg("password", password);
			loader.addArg("email", email);
			loader.addArg("newPassword", newPassword);
			loader.addArg("phone_vcode", phoneVCode);
			loader.addArg("phone", phone);
			loader.load();
		}
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// Identity comparison routes responses: anything not from getPhoneVCodeLoader is treated
		// as the activation reply.
		if (getPhoneVCodeLoader==loader) {
			try {
				JSONObject info = new JSONObject(response);
				int errcode=info.getInt("errcode");
				if (errcode==0) {
					startTimer();
					showToast("已提成功交手机号码");
				}else{
					showToast("提交交手机号码失败");
				}
			} catch (JSONException e) {
				// Reached when the reply is not JSON or has no integer errcode.
				showToast("获取验证码失败");
			}
		} else {
			try {
				JSONObject info = new JSONObject(response);
				int errcode=info.getInt("errcode");
				if (errcode!=0) {
					// getString throws if errmsg is absent, which falls into the catch below and
					// shows the generic failure toast.
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg)) {
						showToast("注册失败");
					}else{
						showToast("注册失败："+msg);
					}
				}else{
					
					User user = new User();
					JSONObject userInfo = info.getJSONObject("userInfo"); 
					
					
					// The stored name is the email typed here, not the original username, so the
					// login prefill and ModifyEmailActivity later see the email.
					user.setName(email);
					user.setNick(userInfo.getString("nick"));
					user.setAvatar(userInfo.getString("avatar_1"));
					user.setUid(userInfo.getString("uid"));
					user.setUser_id(userInfo.getString("user_id"));
					// Only vip has a default. A missing nick, avatar_1, uid or user_id throws
					// before anything is saved, and the activation is reported as failed.
					user.setVip(userInfo.optBoolean("vip", false));
					
					SharedPreferences.Editor editor = getSharedPreferences("userInfo", 0).edit();
					editor.putString("username", user.getName());
					editor.putString("password", newPassword);
					editor.putString("nick", user.getNick());
					editor.putString("uid", user.getUid());
					editor.putString("user_id", user.getUser_id());
					editor.putString("avatar",user.getAvatar());
					editor.putBoolean("vip", user.isVip());
					// commit writes synchronously, so the preferences are stored before
					// HomeActivity starts.
					editor.commit();
					
					MirazoAPP.user = user;
					showToast("已完善账号信息");
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				showToast("注册失败");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no more messages reach mHandler after the activity is gone.
		stopTimer();
		super.onDestroy();
	}
}
