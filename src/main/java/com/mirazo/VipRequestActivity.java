/*
 * VIP application form: eight text fields are read when the apply button is tapped, checked for
 * emptiness, and sent as named arguments through a single VipApplyLoader. The errcode in the reply
 * decides between a success toast that closes the screen and a failure toast that points to the
 * contact details. A separate buy view opens BuyVipActivity instead.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.VipApplyLoader;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class VipRequestActivity extends BaseActivity{
	EditText nameView, countView,personNameView, phoneView, depView,titleView;
	EditText applyNameView, applyPhoneView;
	VipApplyLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_request);
		initViews();
		setTitle("VIP申请");
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		this.nameView = (EditText)findViewById(R.id.name);
		this.countView = (EditText)findViewById(R.id.count);
		this.personNameView = (EditText)findViewById(R.id.personName);
		this.phoneView = (EditText)findViewById(R.id.phone);
		this.depView = (EditText)findViewById(R.id.personDep);
		this.titleView = (EditText)findViewById(R.id.personTitle);
		this.applyNameView = (EditText)findViewById(R.id.applyName);
		this.applyPhoneView = (EditText)findViewById(R.id.applyPhone);
		
		Button b = (Button) findViewById(R.id.apply);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyAction();
				
			}
		});
		
		View v = findViewById(R.id.buy);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VipRequestActivity.this, BuyVipActivity.class);
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Checks run in a fixed order and only the first empty field is reported. For example, with
	 * both count and phone empty, only the company-size message appears. depView is read with the
	 * others but checked last.
	 */
	private void applyAction(){
		String name =  nameView.getText().toString();
		String count = countView.getText().toString();
		String personName = personNameView.getText().toString();
		String phone = phoneView.getText().toString();
		String title = titleView.getText().toString();
		String applyName = applyNameView.getText().toString();
		String applyPhone = applyPhoneView.getText().toString();
		String depName = depView.getText().toString();
		
		if(StringUtils.isEmpty(name)){
			showToast("企业名称不能为空");
		} else if(StringUtils.isEmpty(count)){
			showToast("请输入企业人数");
		} else if(StringUtils.isEmpty(personName)){
			showToast("员工福利负责人姓名不能为空");
		} else if(StringUtils.isEmpty(phone)){
			showToast("员工福利负责人电话不能为空");
		} else if(StringUtils.isEmpty(title)){
			showToast("员工福利负责人职位不能为空");
		} else if(StringUtils.isEmpty(applyName)){
			showToast("申请人姓名不能为空");
		} else if(StringUtils.isEmpty(applyPhone)){
			showToast("申请人手机不能为空");
		} else if(StringUtils.isEmpty(depName)){
			showToast("员工福利负责人部门不能为空");
		} else {
			// The loader is created on the first valid submit and reused after that, and clearArgs
			// runs before the eight arguments are added each time.
			if(loader == null){
				loader  = new VipApplyLoader();
				loader.addLoaderListener(this);
			}
			loader.clearArgs();
			loader.addArg("enterprise_name", name);
			loader.addArg("scale", count);
			// Applicant name and phone go to the contact_ arguments, while personName, title,
			// phone and depName fill the charge_person arguments.
			loader.addArg("contact_person", applyName);
			loader.addArg("contact_phone", applyPhone);	
			loader.addArg("charge_person", personName);
			loader.addArg("charge_person_position", title);
			loader.addArg("charge_person_mobile", phone);
			loader.addArg("charge_person_department",depName);
			loader.load();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// There is only one loader here, so every reply is treated as the application result
		// without checking its source. Any exception, such as a body that is not JSON or a missing
		// errcode, gets the same message as a non-zero errcode.
		try {
			JSONObject response_obj = new JSONObject(response);
			int errorCode = response_obj.getInt("errcode");
			if (errorCode == 0) {
				showToast("申请成功，请耐心等待审批");
				finish();
			} else {
				showToast("申请失败，请通过下方联系方式联系我们");
			}
		} catch (Exception e) {
			showToast("申请失败，请通过下方联系方式联系我们");
		}
	}
}
