/*
 * Changes the signed-in user's password after a confirmation dialog. The old and new passwords are
 * validated locally, then sent with MirazoAPP.user's uid through a loader built once in onCreate.
 * On a successful reply the activity returns RESULT_OK and finishes, asking the user to log in
 * again.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.ModifyPasswordLoader;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

	private EditText tvPWOrg;
	private EditText tvPW;
	private EditText tvPWConfirm;
	private ModifyPasswordLoader mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		setTitle("修改密码");

		initViews();

		mLoader = new ModifyPasswordLoader();
		mLoader.addLoaderListener(this);
	}

	@Override
	public void onSuccess(InfoLoader loader, JSONObject info) {
		super.onSuccess(loader, info);

		showToast("密码修改成功，请重新登陆。");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void initViews() {
		super.initViews();

		tvPWOrg = (EditText) findViewById(R.id.password_org);
		tvPW = (EditText) findViewById(R.id.password);
		tvPWConfirm = (EditText) findViewById(R.id.password_confirm);

		// 确认修改
		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(ModifyPasswordActivity.this)
						.setTitle("提示")
						.setMessage("您确定更改密码么？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
									if (verifyInput()) {
									
										String orgPW = tvPWOrg.getText().toString().trim();
										String newPW = tvPW.getText().toString().trim();

										// Sends the same trimmed values that verifyInput checked,
										// so leading or trailing spaces never become part of
										// either password.
										mLoader.addArg("uid", MirazoAPP.user.getUid());
								        	mLoader.addArg("old_password", orgPW);
								        	mLoader.addArg("new_password", newPW);
											
								        	mLoader.load();
									}
								}

						}).setNegativeButton("取消", null).show();

			}
		});
    }

	// 校验输入信息
	private boolean verifyInput() {
		// Order is original empty, new empty, confirmation mismatch, then new equal to original.
		// The first failure sets an error on its field and moves the focus there.
		String orgPW = tvPWOrg.getText().toString().trim();
		if(orgPW.isEmpty()){
			tvPWOrg.setError("原始密码不能为空");
			tvPWOrg.requestFocus();
			
			return false;
		}
		

		String newPW = tvPW.getText().toString().trim();
		if(newPW.isEmpty()){
			tvPW.setError("新密码不能为空");
        		tvPW.requestFocus();

        		return false;
        	}
		
		
        	String newPWConfirm = tvPWConfirm.getText().toString().trim();
        	// An empty confirmation with a non-empty new password fails here as a mismatch.
        	if(!newPW.equals(newPWConfirm)){
        		tvPWConfirm.setError("出入密码不一致");
        		tvPWConfirm.requestFocus();

        		return false;
        	}
        	
		// Compared after trimming, so an original of abc and a new value of abc with a trailing
		// space are rejected as the same password.
		if (newPW.equals(orgPW)) {
			tvPW.setError("原始密码与新密码不能一致");
			tvPW.requestFocus();
			
			return false;
		}

		return true;
	}
}
