/*
 * Takes feedback text and an email address, requires both to be non-empty, and sends them through
 * a loader whose reply comes back to onSuccess in this activity. The reply is read as JSON:
 * errcode 0 shows a success toast and closes the screen. Any other code shows the server's errmsg
 * when there is one, and a reply that cannot be parsed shows a generic failure.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirazo.loader.FeedbackLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.util.StringUtils;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	FeedbackLoader loader;
	EditText feedbackView, emailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		setTitle("意见反馈");
	}

	@Override
	protected void initViews() {
		super.initViews();

		feedbackView = (EditText)findViewById(R.id.feedback);
		emailView = (EditText)findViewById(R.id.email);

		Button b = (Button)findViewById(R.id.submitbtn);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitAction();
			}
		});

	}

	private void submitAction() {

		String content = feedbackView.getText().toString();
		String email = emailView.getText().toString();

		if( StringUtils.isEmpty(content) ) {
			showToast("反馈意见不能为空");
			return;
		}

		if(StringUtils.isEmpty(email) ) {
			showToast("请输入您的电子邮件");
			return;
		}

		// The loader is built once and registered with this activity as its listener, so later
		// taps reuse it. clearArgs below drops the arguments left over from the previous submit.
		if(loader == null) {
			loader = new FeedbackLoader();
			loader.addLoaderListener(this);
		}

		loader.clearArgs();
		// uid is sent only when a user is logged in, so anonymous feedback carries just the email
		// and the content.
		if( MirazoAPP.user != null )
			loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("email", email);
		loader.addArg("content", content);

		loader.load();
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errorCode = info.getInt("errcode");
			if(errorCode == 0) {
				showToast("反馈成功");
				// 关闭页面
				finish();
			} else {
				String msg = info.getString("errmsg");
				if( StringUtils.isEmpty(msg))
					showToast("反馈失败");
				else
					showToast("反馈失败："+msg);
			}

		} catch (Exception e) {
			showToast("反馈失败");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
