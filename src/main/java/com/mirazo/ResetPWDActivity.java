/*
 * Lets the user set a new password using the reset code and phone number passed in by the
 * launching Intent. A submit click checks the two password fields locally and then sends phone,
 * reset code and new password through a ResetPWDLoader. The reply arrives in onSuccess as JSON. An
 * errcode of 0 shows a dialog that moves on to LoginActivity, and anything else shows a failure
 * toast.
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
import com.mirazo.loader.ResetPWDLoader;
import com.mirazo.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPWDActivity extends BaseActivity {
	private EditText etPWD;
	private EditText etPWDCFM;
	private Button submitBtn;
	private String resetCode;
	private String phone;
	
	/**
	 * Created on the first valid submit and kept, so later submits reuse the same loader and its
	 * registered listener.
	 */
	private ResetPWDLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		
		
		initViews();
		setTitle("重置密码");
		
		// These extras are read after the views are set up, but they are used only when the submit
		// button is clicked, so the order is harmless.
		resetCode = getIntent().getStringExtra("resetcode");
		phone = getIntent().getStringExtra("phone");
	}
	@Override
	protected void initViews() {
		super.initViews();
		etPWD = (EditText)findViewById(R.id.password);
		etPWDCFM = (EditText)findViewById(R.id.password_confirm);
		submitBtn = (Button)findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetPWD();
			}
			
		});
	}
	
	private void resetPWD(){
		String pwd = etPWD.getText().toString();
		if(StringUtils.isEmpty(pwd)){
			showToast("用户密码不能为空");
		}else{
			String pwdcfm = etPWDCFM.getText().toString();
			// This runs only when the first field is non-empty. The confirmation must match
			// exactly, so a trailing space in one field fails the check.
			if(!pwd.equals(pwdcfm)){
				showToast("用户密码不匹配");
			}else{
				if(loader == null){
					loader = new ResetPWDLoader();
					loader.addLoaderListener(this);
				}
				loader.addArg("phone", phone);
				loader.addArg("reset_code", resetCode);
				loader.addArg("new_password", pwd);
				// The result is not returned here; it is delivered to onSuccess through the
				// listener added above.
				loader.load();
			}
		}
	}
	
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		super.onSuccess(loader, response);
		try {
			JSONObject json = new JSONObject(response);
			// A missing errcode key or a reply that is not JSON throws JSONException and reaches
			// the same failure toast as a nonzero code.
			int errcode = json.getInt("errcode");
			switch(errcode){
			case 0:
				new AlertDialog.Builder(this).setTitle("提示")
	            .setMessage("密码修改成功，请重新登陆").setIcon(R.drawable.ic_launcher)
	            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(ResetPWDActivity.this, LoginActivity.class);
						startActivity(i);
						// Finishing removes this screen from the back stack, so Back from the
						// login screen does not return to an already used reset form.
						finish();
					}
	            }).show();
				break;
			default:
				showToast("重置密码失败");
			
			}
		} catch (JSONException e) {
			showToast("重置密码失败");
		}
	}
	
}
