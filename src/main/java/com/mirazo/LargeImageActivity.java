/*
 * Full-screen pager that shows the URLs from the "images" extra as zoomable TouchImageViews and
 * opens at the "page" extra, which defaults to 0. The adapter is an anonymous PagerAdapter that
 * creates and removes one view per page and tells the GalleryViewPager which view is currently
 * shown.
 */
package com.mirazo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mirazo.widget.gallery.GalleryViewPager;
import com.mirazo.widget.gallery.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen zoomable pager over the "images" URLs, starting at "page".
 */
public class LargeImageActivity extends BaseActivity {

	GalleryViewPager galleryViewPager;
	ArrayList<String> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);
		// Read before initViews because the adapter's getCount uses this list as soon as it is
		// set.
		images = getIntent().getStringArrayListExtra("images");
		initViews();
		// Set after the adapter exists; an index past the last image is clamped by ViewPager.
		galleryViewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
	}

	@Override
	protected void initViews() {
		// No title bar on this screen, so the base binding is not called.
		galleryViewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager);
		galleryViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The extra must be present, since a null list would fail here.
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TouchImageView iv = new TouchImageView(LargeImageActivity.this);
				container.addView(iv);
				// Loaded with the loader's default options, so no placeholder is set for this
				// page.
				ImageLoader.getInstance().displayImage(images.get(position), iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// GalleryViewPager reads the shown page on every touch.
				galleryViewPager.mCurrentView = (TouchImageView) object;
			}
		});
	}
}
