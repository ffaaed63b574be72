/*
 * Phone verification screen: the user enters a number, asks for a code, then submits the number
 * and code together. getVCodeByPhone and submitVerification each send a request through their own
 * loader, created on first use, and onSuccess tells the two replies apart by comparing loader
 * references. A successful code request starts a 60-second countdown: a Timer task lowers
 * timerCounter each second and posts to mHandler, which relabels and disables the code button on
 * the main thread until the count reaches zero. A successful verification opens ResetPWDActivity
 * with the phone and code and closes this screen.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.GetCodeByPhoneLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.VerifyByPhoneLoader;
import com.mirazo.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyByPhoneActivity extends BaseActivity {
	
	private EditText etPhone, etVCode;
	private Button btnGetCode, btnSubmit;
	private GetCodeByPhoneLoader getCodeLoader;
	private VerifyByPhoneLoader verifyLoader;
	private String phone;
	/**
	 * The code typed by the user at submit time; onSuccess forwards it as the "resetcode" extra.
	 */
	private String resetCode;
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the countdown, lowered by the timer thread and read by mHandler.
	 */
	private int timerCounter = 0;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_by_phone);
		initViews();
		setTitle("手机验证");
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		this.etPhone = (EditText) findViewById(R.id.phone);
		this.btnGetCode = (Button) findViewById(R.id.getVCodeBtn);
		this.etVCode = (EditText) findViewById(R.id.verifyCode);
		this.btnSubmit = (Button) findViewById(R.id.submit_btn);
		
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVCodeByPhone();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitVerification();
			}
		});
		
		// Updates the countdown on the button; re-enables it when the countdown ends
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The count is shown on every tick, including 0, before the zero check below puts
				// back the plain label.
				btnGetCode.setText("获取验证码(" + timerCounter + ")");
				if (timerCounter <= 0) {
					stopTimer();
					btnGetCode.setEnabled(true);
					btnGetCode.setText("获取验证码");
				} else {
					// Only the first tick disables the button; later ticks find it already
					// disabled.
					if (btnGetCode.isEnabled()) {
						btnGetCode.setEnabled(false);
					}
				}
			}
		};
	}
	
	/**
	 * The number is kept in the field here. submitVerification sets it again, so onSuccess
	 * forwards the number that was verified.
	 */
	private void getVCodeByPhone() {
		this.phone = etPhone.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
		} else {
			// Created once and reused, so the listener is registered only once; later taps only
			// add the phone argument and load again.
			if (getCodeLoader == null) {
				getCodeLoader = new GetCodeByPhoneLoader();
				getCodeLoader.addLoaderListener(this);
			}
			getCodeLoader.addArg("phone", phone);
			getCodeLoader.load();
		}
	}
	
	private void submitVerification() {
		phone = etPhone.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
		} else {
			resetCode = etVCode.getText().toString();
			if (StringUtils.isEmpty(resetCode)) {
				showToast("验证码不能为空");
			} else {
				if (verifyLoader == null) {
					this.verifyLoader = new VerifyByPhoneLoader();
					verifyLoader.addLoaderListener(this);
				}
				verifyLoader.addArg("phone", phone);
				verifyLoader.addArg("reset_code", resetCode);
				verifyLoader.load();
			}					
		}
	}
	
	/**
	 * Nothing happens while timer is non-null, so a second successful code request during a
	 * countdown neither restarts nor speeds it up. With no delay and a 1000 ms period, the first
	 * tick runs at once and takes 60 to 59, so the button shows 59 first and returns to normal
	 * after 60 ticks, about one minute.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timerCounter = 60;
			if (timerTask == null) {
				
				timerTask = new TimerTask() {
					
					@Override
					public void run() {
						timerCounter--;
						mHandler.sendEmptyMessage(timerCounter);
					}
				};
			}
			timer.schedule(timerTask, 0, 1000);
		}
	}
	
	/**
	 * Both references are set to null because a cancelled Timer or TimerTask cannot be scheduled
	 * again, so startTimer builds new ones. This runs from the handler when the count reaches zero
	 * and from onDestroy.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		super.onSuccess(loader, response);
		// A reply that is not JSON or has no errcode raises JSONException and ends in the failure
		// toast.
		if(loader == getCodeLoader) {
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					startTimer();
					showToast("已提成功交手机号码");
				} else {
					showToast("提交交手机号码失败");
				}
				
			} catch (JSONException e) {
				showToast("获取验证码失败");
			}
		} else if(loader == verifyLoader) {
			try {
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					// On errcode 0 the verified phone and code go to ResetPWDActivity, and finish
					// removes this screen so Back does not return to it.
					Intent intent = new Intent(this, ResetPWDActivity.class);
					intent.putExtra("resetcode", resetCode);
					intent.putExtra("phone", phone);
					startActivity(intent);
					finish();
				} else {
					showToast("验证失败");
				}				
			} catch (JSONException e) {
				showToast("验证失败");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops further ticks and handler messages after the screen is gone.
		stopTimer();
		super.onDestroy();
	}
}
