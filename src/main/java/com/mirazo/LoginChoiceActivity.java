/*
 * Shows three buttons that each start their own screen (LoginActivity, RegisterActivity,
 * JQLoginActivity) and checks the shared MirazoAPP.user every time the screen resumes. The check
 * runs in onResume rather than onCreate, so coming back here after a login on another screen
 * closes the hub at once.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Sign-in hub for logged-out users: log in, register with a third-party account, or activate a
 * code account. Closes itself once a user is logged in.
 */
public class LoginChoiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_choice);
		// initViews must run after setContentView, because its findViewById calls search the
		// inflated layout and would return null before it.
		initViews();
		setTitle("登录");
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginChoiceActivity.this, LoginActivity.class));
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginChoiceActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginChoiceActivity.this, JQLoginActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null user means logged out, so the hub stays open until another screen sets the user.
		if (MirazoAPP.user != null) {
			finish();
		}
	}
}
