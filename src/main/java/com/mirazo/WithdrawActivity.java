/*
 * Starts three loaders in onCreate (balance, bank list, province list) with this activity as their
 * listener, and onSuccess tells the replies apart by which loader object sent them. Each picker
 * opens an AlertDialog only once its array has arrived, and choosing a province clears any chosen
 * city and requests the cities of that province. nextAction checks the amount against the loaded
 * balance and then checks the other fields in turn, stopping with a toast at the first failure.
 * When all checks pass it packs the values into a Withdraw and opens WithdrawSubmitActivity, and
 * this screen stays in the back stack.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirazo.loader.BanksLoader;
import com.mirazo.loader.CitiesLoader;
import com.mirazo.loader.CityProvinceLoader;
import com.mirazo.loader.GetBalanceLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Withdraw;
import com.mirazo.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Withdrawal form: shows the balance, collects the amount and the bank account details, checks
 * them and opens WithdrawSubmitActivity with the "withdraw" extra.
 */
public class WithdrawActivity extends BaseActivity {

	/**
	 * Fixed choices for the ID type; the first one is the default held in idType.
	 */
	private static final String[] idTypes = { "身份证", "护照" };

	TextView balanceView, bankView, provinceView, cityView, idTypeView;
	EditText numberView, accountView, nameView, bNameView, phoneView, identityView;
	GetBalanceLoader balanceLoader;
	BanksLoader banksLoader;
	CityProvinceLoader provinceLoader;
	CitiesLoader citiesLoader;
	/**
	 * Stays 0 until the balance reply arrives, so every positive amount is refused before then.
	 */
	double balance;
	/**
	 * bankNames and bankCodes are filled together and share indexes, so one picked index selects
	 * both.
	 */
	String[] bankNames, bankCodes, provinces, cities;
	/**
	 * bank, province and city stay null until picked, and nextAction treats null as not chosen.
	 */
	String bank, bankCode, province, city, idType = idTypes[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initViews();
		setTitle("提现");

		balanceLoader = new GetBalanceLoader();
		balanceLoader.addLoaderListener(this);
		// MirazoAPP.user must be set before this screen opens, because its uid is sent with the
		// balance request.
		balanceLoader.addArg("uid", MirazoAPP.user.getUid());
		balanceLoader.load();

		banksLoader = new BanksLoader();
		banksLoader.addLoaderListener(this);
		banksLoader.load();

		provinceLoader = new CityProvinceLoader();
		provinceLoader.addLoaderListener(this);
		provinceLoader.load();
	}

	@Override
	protected void initViews() {
		super.initViews();
		balanceView = (TextView) findViewById(R.id.balance);
		numberView = (EditText) findViewById(R.id.number);
		bankView = (TextView) findViewById(R.id.bank);
		provinceView = (TextView) findViewById(R.id.province);
		cityView = (TextView) findViewById(R.id.city);
		accountView = (EditText) findViewById(R.id.account);
		nameView = (EditText) findViewById(R.id.name);
		bNameView = (EditText) findViewById(R.id.bName);
		phoneView = (EditText) findViewById(R.id.phone);
		idTypeView = (TextView) findViewById(R.id.idType);
		identityView = (EditText) findViewById(R.id.identity);
		// Shows the default ID type, so the field is filled even if the user never opens its
		// picker.
		idTypeView.setText(idType);

		bankView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The array is null until the bank reply arrives, and until then the toast takes
				// the place of the picker.
				if (bankNames == null) {
					showToast("银行列表加载中");
					return;
				}
				pick("选择银行", bankNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bank = bankNames[which];
						// The code is taken at the same index as the name, so the two stay paired.
						bankCode = bankCodes[which];
						bankView.setText(bank);
					}
				});
			}
		});

		provinceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (provinces == null) {
					showToast("省份列表加载中");
					return;
				}
				pick("选择开户行省份", provinces, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						province = provinces[which];
						provinceView.setText(province);
						// The cities of the old province no longer apply.
						city = null;
						cities = null;
						cityView.setText("");
						// cities stays null, and the city picker shows its loading toast, until
						// the reply for this province arrives.
						loadCities();
					}
				});
			}
		});

		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The province is checked first, because without one no city request has been made
				// and cities would stay null.
				if (province == null) {
					showToast("请先选择开户行省份");
					return;
				}
				if (cities == null) {
					showToast("城市列表加载中");
					return;
				}
				pick("选择开户行城市", cities, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						city = cities[which];
						cityView.setText(city);
					}
				});
			}
		});

		idTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pick("选择证件类型", idTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						idType = idTypes[which];
						idTypeView.setText(idType);
					}
				});
			}
		});

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextAction();
			}
		});
	}

	/**
	 * Tapping an item calls the listener with that item's index in items, and the item dialog
	 * closes on the tap.
	 */
	private void pick(String title, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).show();
	}

	/**
	 * One CitiesLoader is created on first use and reused; its arguments are cleared before the
	 * new province is added, since the same object serves every request.
	 */
	private void loadCities() {
		if (citiesLoader == null) {
			citiesLoader = new CitiesLoader();
			citiesLoader.addLoaderListener(this);
		}
		citiesLoader.clearArgs();
		citiesLoader.addArg("province", province);
		citiesLoader.load();
	}

	private void nextAction() {
		double number;
		try {
			// Empty or non-numeric text throws NumberFormatException and counts as no amount
			// entered; " 50 " parses as 50.
			number = Double.parseDouble(numberView.getText().toString().trim());
		} catch (NumberFormatException e) {
			showToast("请输入提现金额");
			return;
		}
		if (number <= 0) {
			showToast("提现金额必须大于0");
			return;
		}
		// Example: with a balance of 100, an amount of 100 passes and 100.01 is refused.
		if (number > balance) {
			showToast("提现金额不能超过余额");
			return;
		}
		String account = accountView.getText().toString().trim();
		String name = nameView.getText().toString().trim();
		String bName = bNameView.getText().toString().trim();
		String phone = phoneView.getText().toString().trim();
		String identity = identityView.getText().toString().trim();
		// The remaining checks stop at the first gap, so the user sees one message at a time.
		if (StringUtils.isEmpty(bank)) {
			showToast("请选择银行");
			return;
		}
		if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
			showToast("请选择开户行所在省份和城市");
			return;
		}
		if (StringUtils.isEmpty(bName)) {
			showToast("请输入开户行名称");
			return;
		}
		if (StringUtils.isEmpty(account)) {
			showToast("请输入银行账号");
			return;
		}
		if (StringUtils.isEmpty(name)) {
			showToast("请输入开户人姓名");
			return;
		}
		if (StringUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
			return;
		}
		if (StringUtils.isEmpty(identity)) {
			showToast("请输入证件号码");
			return;
		}

		Withdraw w = new Withdraw();
		w.setNumber(number);
		w.setBank(bank);
		w.setBankCode(bankCode);
		w.setProvince(province);
		w.setCity(city);
		w.setbName(bName);
		w.setAccount(account);
		w.setName(name);
		w.setPhone(phone);
		w.setIdType(idType);
		w.setIdentity(identity);

		// Withdraw is Serializable, which putExtra needs in order to carry it in the intent.
		Intent intent = new Intent(this, WithdrawSubmitActivity.class);
		intent.putExtra("withdraw", w);
		startActivity(intent);
	}

	/**
	 * Copies a JSON array into a String array of the same length, so ["A","B"] gives {"A","B"} and
	 * an empty array gives an empty picker list.
	 */
	private String[] toArray(JSONArray array) throws Exception {
		String[] items = new String[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getString(i);
		}
		return items;
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			// Replies are matched by loader identity, and any loader not listed here is taken to
			// be the city loader.
			if (loader == balanceLoader) {
				JSONObject obj = info.getJSONObject("accountInfo");
				// The text shows the total exactly as the server sent it, while balance parses it
				// and falls back to 0 if it is not a number.
				balanceView.setText(obj.getString("total"));
				balance = obj.optDouble("total", 0);
			} else if (loader == banksLoader) {
				JSONArray array = info.getJSONArray("banks");
				int len = array.length();
				bankNames = new String[len];
				bankCodes = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject b = array.getJSONObject(i);
					bankNames[i] = b.getString("name");
					bankCodes[i] = b.getString("code");
				}
			} else if (loader == provinceLoader) {
				provinces = toArray(info.getJSONArray("provinces"));
			} else {
				// Each city reply replaces the array, so the city picker always shows the last
				// reply received.
				cities = toArray(info.getJSONArray("citys"));
			}
		} catch (Exception e) {
			// Any JSON error, such as a missing key, ends here and only shows a toast.
			showToast("请求失败");
		}
	}
}
