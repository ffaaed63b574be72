/*
 * Lists the comments for the goods id passed in the launching intent and lets a signed-in user add
 * one. onCreate reads the id and, if it is present, loadData fetches a page through
 * CommentsLoader. onSuccess appends parsed Comment objects to the list shared with
 * CommentsAdapter. A comment returned from AddCommentActivity is appended to that same list
 * without a reload.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.mirazo.loader.CommentsLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Comment;
import com.mirazo.util.StringUtils;
import com.mirazo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsListActivity extends BaseActivity {
	ListView commentsListView;
	CommentsAdapter adapter;
	
	protected static final int pageSize = 10;
	List<Comment> comments = new ArrayList<Comment>();
	/**
	 * Read once from the "goods_id" extra; it is sent with every page request and passed on to
	 * AddCommentActivity.
	 */
	private String goods_id;
	CommentsLoader loader;
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_list);
		initViews();
		setRightImage(R.drawable.write_comment);
		setTitle("商品评论");
		goods_id = getIntent().getStringExtra("goods_id");
		// With no goods id no request is made, so the list stays empty.
		if (StringUtils.isEmpty(goods_id)) {
			showToast("获取评论失败");
		} else {
			loadData();
		}
	}
	
	/**
	 * Without a signed-in user this opens the login choice screen; otherwise it opens the comment
	 * editor with request code 1025, which onActivityResult checks.
	 */
	@Override
	protected void rightAction() {
		if (MirazoAPP.user == null) {
			Intent intent = new Intent(this, LoginChoiceActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AddCommentActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivityForResult(intent, 1025);
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		commentsListView = (ListView) findViewById(R.id.list);
		adapter = new CommentsAdapter(comments, this);
		commentsListView.setAdapter(adapter);
	}
	
	protected void loadData() {
		if (loader == null) {
			loader = new CommentsLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("goods_id", goods_id);
		loader.addArg("page", String.valueOf(page));
		loader.load();
	}

	/**
	 * Only CommentsLoader reports here, so the loader argument is not checked. Every field uses
	 * optString or optLong with a default, so a comment missing fields still gets added.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("comment_list");
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				Comment c = new Comment();
				c.setAuthId(obj.optString("auth_id", ""));
				c.setNick(obj.optString("nick", "必采用户"));
				c.setAvatar(obj.optString("avatar_1", ""));
				c.setContent(obj.optString("content", ""));
				// The server time is in seconds and Date needs milliseconds: 90 becomes 90000 ms,
				// and a missing time falls back to 0.
				c.setTime(Util.formatDate(new Date(obj.optLong("time", 0) * 1000)));
				comments.add(c);
			}
			// An empty page shows the no-comments toast and leaves page unchanged.
			if (size == 0) {
				showToast("该商品还没有人评论");
			} else {
				page++;
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			showToast("获取评论失败");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * The new comment goes to the end of the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1025 
				&& resultCode == RESULT_OK
				&& data != null) {
			Comment c = (Comment) data.getSerializableExtra("comment");
			comments.add(c);
			adapter.notifyDataSetChanged();
		}
	}
	
	
}
