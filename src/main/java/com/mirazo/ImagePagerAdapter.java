/*
 * Pager adapter that creates one fit-centred ImageView per URL and loads it asynchronously through
 * the shared image loader. Each page's click handler reports the position it was created for to an
 * optional listener. Pages are added to the container in instantiateItem and removed in
 * destroyItem, and each page view is its own key object.
 */
package com.mirazo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

/**
 * Pages of goods images loaded from URLs. A tap on a page reports its position to the listener.
 */
public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * Receives the position of the tapped page, for example to open it in a larger viewer.
	 */
	public interface OnItemClickListener {
		void onItemClick(int currentPosition);
	}

	Context context;
	List<String> urls;
	/**
	 * May be null, in which case taps are ignored.
	 */
	OnItemClickListener listener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		// The default picture stands in while loading, for empty URLs and on failure; images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_def)
				.showImageForEmptyUri(R.drawable.pic_def)
				.showImageOnFail(R.drawable.pic_def).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		container.addView(imageView);
		// The view is added before the image is requested; the loader then shows the placeholder
		// until the bitmap arrives.
		imageLoader.displayImage(urls.get(position), imageView, options);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes the addView from instantiateItem so pages moving out of range are dropped.
		container.removeView((View) object);
	}
}
