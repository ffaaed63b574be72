/*
 * Adds a buyer contact for the current user and returns it to the calling screen. The confirm
 * button checks that the name and the phone are filled in, then posts them with the uid. On
 * errcode 0 it stores the returned id in the shared Contact and finishes with RESULT_OK, a submit
 * flag and the contact.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.AddContactLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Contact;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class AddContactActivity extends BaseActivity {

	EditText nameView;
	EditText phoneView;
	/**
	 * Filled with the name and phone before the request; its id is set only after success.
	 */
	Contact c = new Contact();
	AddContactLoader loader;
	Intent pIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		pIntent = getIntent();
		initViews();
		setTitle("新增购买人");
	}

	@Override
	protected void initViews() {
		super.initViews();
		nameView = (EditText) findViewById(R.id.name);
		phoneView = (EditText) findViewById(R.id.phone);
		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAction();
			}
		});
	}

	protected void addAction() {
		String name = nameView.getText().toString();
		String phone = phoneView.getText().toString();
		// Name is checked before phone, so only one toast shows at a time.
		if (StringUtils.isEmpty(name)) {
			showToast("购买人姓名不能为空");
		} else if (StringUtils.isEmpty(phone)) {
			showToast("购买人电话不能为空");
		} else {
			c.setName(name);
			c.setPhone(phone);
			if (loader == null) {
				loader = new AddContactLoader();
				loader.addLoaderListener(this);
			}
			loader.clearArgs();
			loader.addArg("uid", MirazoAPP.user.getUid());
			loader.addArg("name", name);
			loader.addArg("phone", phone);
			loader.load();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errorCode = info.getInt("errcode");
			if (errorCode == 0) {
				showToast("添加购买人成功");
				// An empty id is kept if the reply has no contactId.
				c.setId(info.optString("contactId", ""));
				pIntent.putExtra("submit", true);
				pIntent.putExtra("contact", c);
				setResult(RESULT_OK, pIntent);
				finish();
			} else {
				String msg = info.getString("errmsg");
				if (StringUtils.isEmpty(msg)) {
					showToast("添加购买人失败");
				} else {
					showToast("添加购买人失败：" + msg);
				}
			}

		} catch (Exception e) {
			showToast("添加购买人失败");
		}
	}
}
