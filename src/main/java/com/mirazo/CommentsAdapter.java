/*
 * Binds comments to recycled rows showing avatar, nickname, time and content. The ViewHolder is
 * kept in each row's tag, and avatars are fetched asynchronously by the shared image loader with
 * one set of display options built in the constructor.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.model.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * Comment rows: avatar (user_def until loaded), nick, time and content.
 */
public class CommentsAdapter extends BaseAdapter {
	/**
	 * Held by reference; the owner must notify the adapter after changing it.
	 */
	List<Comment> comments;
	Context context;
	LayoutInflater inflater;
	/**
	 * The process-wide image loader, which must be initialised before rows are bound.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public CommentsAdapter(List<Comment> comments, Context context) {
		this.comments = comments;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The default avatar stands in while loading, for an empty URL and on failure; results are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_def)
				.showImageForEmptyUri(R.drawable.user_def)
				.showImageOnFail(R.drawable.user_def).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder in their tag.
		if (convertView == null) {
			// Inflated without a parent, so the root layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.nickView = (TextView) convertView.findViewById(R.id.nick);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are rewritten on every bind because a recycled row still shows the
		// previous comment.
		Comment c = comments.get(position);
		holder.nickView.setText(c.getNick());
		holder.timeView.setText(c.getTime());
		holder.contentView.setText(c.getContent());
		// Called on every bind so a recycled avatar view is switched to this comment's URL.
		imageLoader.displayImage(c.getAvatar(), holder.avatarView, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView nickView;
		TextView timeView;
		TextView contentView;
	}
}
