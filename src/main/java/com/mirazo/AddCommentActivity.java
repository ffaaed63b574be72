/*
 * Posts a comment on a goods item and returns it to the calling screen. The right title image
 * sends the comment text, the goods id from the launching intent and the user's uid. On errcode 0
 * it builds a Comment from the current user and the current time, and then finishes with
 * RESULT_OK.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.mirazo.loader.AddCommentLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Comment;
import com.mirazo.util.StringUtils;
import com.mirazo.util.Util;

import java.util.Date;

import org.json.JSONObject;

public class AddCommentActivity extends BaseActivity {

	AddCommentLoader loader;
	EditText commentView;
	Intent pIntent;
	private String goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		pIntent = getIntent();
		initViews();
		setTitle("添加评论");
		setRightImage(R.drawable.icon_ok);
		goods_id = getIntent().getStringExtra("goods_id");
	}

	@Override
	protected void initViews() {
		super.initViews();
		commentView = (EditText) findViewById(R.id.comment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void rightAction() {
		// An empty text shows a toast and sends nothing.
		String content = commentView.getText().toString();
		if (StringUtils.isEmpty(content)) {
			showToast("评论内容不能为空");
		} else {
			if (loader == null) {
				loader = new AddCommentLoader();
				loader.addLoaderListener(this);
			}
			// Arguments are cleared so that a retry does not carry values from the earlier
			// attempt.
			loader.clearArgs();
			loader.addArg("uid", MirazoAPP.user.getUid());
			loader.addArg("goods_id", goods_id);
			loader.addArg("content", content);
			loader.load();
		}
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			int errorCode = info.getInt("errcode");
			if (errorCode == 0) {
				showToast("评论成功");
				Comment c = new Comment();
				c.setAuthId(MirazoAPP.user.getUser_id());
				// The text is read again when the reply arrives, not taken from the request.
				String content = commentView.getText().toString();
				c.setContent(content);
				c.setNick(MirazoAPP.user.getNick());
				c.setAvatar(MirazoAPP.user.getAvatar());
				c.setTime(Util.formatDate(new Date()));
				// The launching intent is reused as the result carrying the new comment.
				pIntent.putExtra("comment", c);
				setResult(RESULT_OK, pIntent);
				finish();
			} else {
				// If errmsg is absent, getString throws and the catch only prints the stack trace,
				// so no toast is shown.
				String msg = info.getString("errmsg");
				if (StringUtils.isEmpty(msg)) {
					showToast("评论失败");
				} else {
					showToast("评论失败：" + msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
