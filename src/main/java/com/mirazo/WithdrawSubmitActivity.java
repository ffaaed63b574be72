/*
 * Withdrawal confirmation screen: it reads a Withdraw from the "withdraw" intent extra, shows its
 * fields read-only, and on the submit button sends them with the current user's uid through a
 * WithdrawLoader. errcode 0 shows a success toast and closes the screen. Any other errcode shows
 * the server's errmsg when it is not empty.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.WithdrawLoader;
import com.mirazo.model.Withdraw;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class WithdrawSubmitActivity extends BaseActivity {
	Withdraw withdraw;
	TextView numberView;
	TextView bankView;
	TextView accountView;
	TextView nameView;
	TextView identityView;
	TextView locView;
	TextView bankNameView;
	TextView phoneView;
	WithdrawLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_submit);
		// This must come before initViews, which fills every text view from it; the starting
		// intent must carry this extra.
		withdraw = (Withdraw) this.getIntent().getSerializableExtra("withdraw");
		initViews();
		setTitle("提现确认");
	}

	private void submit() {
		if (loader == null) {
			loader = new WithdrawLoader();
			loader.addLoaderListener(this);
		}

		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		// The amount becomes text by joining it with an empty string. The bank is sent as
		// getBankCode, while the screen shows getBank.
		loader.addArg("amount", withdraw.getNumber() + "");
		loader.addArg("bank", withdraw.getBankCode());
		loader.addArg("bankProvince", withdraw.getProvince());
		loader.addArg("bankCity", withdraw.getCity());
		loader.addArg("account", withdraw.getAccount());
		loader.addArg("accountUserName", withdraw.getName());	
		loader.addArg("branch", withdraw.getbName());
		loader.addArg("phone", withdraw.getPhone());
		
		loader.load();
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.numberView = (TextView) findViewById(R.id.number);
		this.bankView = (TextView) findViewById(R.id.bank);
		this.accountView = (TextView) findViewById(R.id.account);
		this.nameView = (TextView) findViewById(R.id.name);
		this.identityView = (TextView) findViewById(R.id.identity);
		this.locView = (TextView) findViewById(R.id.loc);
		this.bankNameView = (TextView) findViewById(R.id.bankName);
		this.phoneView = (TextView) findViewById(R.id.phone);

		numberView.setText(withdraw.getNumber() + "");
		bankView.setText(withdraw.getBank());
		accountView.setText(withdraw.getAccount());
		nameView.setText(withdraw.getName());
		// ID type and number, and province and city, share one line each, separated by two spaces.
		identityView.setText(withdraw.getIdType() + "  " + withdraw.getIdentity());
		locView.setText(withdraw.getProvince() + "  " + withdraw.getCity());
		bankNameView.setText(withdraw.getbName());
		phoneView.setText(withdraw.getPhone());

		Button submitBtn = (Button) findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errorCode = info.getInt("errcode");
			if (errorCode == 0) {
				showToast("提现申请提交成功，必采将在3个工作日内将您的提现金额转入您的银行账户，请您及时查询。");
				finish();
			} else {
				// getString throws if errmsg is absent; the catch then only prints the stack
				// trace, so no toast is shown.
				String msg = info.getString("errmsg");
				if (StringUtils.isEmpty(msg)) {
					// An empty message falls back to the plain failure text.
					showToast("提现失败");
				} else {
					showToast("提现失败：" + msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
