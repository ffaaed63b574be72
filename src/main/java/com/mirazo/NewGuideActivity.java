/*
 * Drives a ViewPager over a fixed array of four drawables, with a GuideIndicator attached to the
 * same pager that reports page changes back. The start button is visible only while the last page
 * is selected. Tapping it starts HomeActivity with the FIRST_STARTED flag and finishes this
 * screen, so going back does not return to the guide.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

/**
 * First-run guide: swipes through the whatsnew pages; the start button on the last page opens
 * HomeActivity with FIRST_STARTED so its tutorial prompt shows.
 */
public class NewGuideActivity extends BaseActivity {

	/**
	 * The page count and the index of the last page both come from the length of this array, so
	 * adding a drawable adds a page and moves the start button onto it.
	 */
	private static final int[] pics = { R.drawable.whatsnew_00, R.drawable.whatsnew_01, R.drawable.whatsnew_02, R.drawable.whatsnew_03 };

	ViewPager viewPager;
	GuideIndicator indicator;
	Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_guide);
		initViews();
	}

	@Override
	protected void initViews() {
		// No title bar on this screen, so the base binding is not called.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		indicator = (GuideIndicator) findViewById(R.id.indicator);
		startBtn = (Button) findViewById(R.id.start);

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(NewGuideActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(pics[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that leave the pager's kept range are removed and are rebuilt from pics
				// when the user returns to them.
				container.removeView((View) object);
			}
		});

		indicator.setViewPager(viewPager);
		indicator.setOnPageSelectedListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With four pics only position 3 makes the button visible; every other page hides
				// it with GONE, which also frees its space in the layout.
				startBtn.setVisibility(position == pics.length - 1 ? View.VISIBLE : View.GONE);
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewGuideActivity.this, HomeActivity.class);
				intent.putExtra("FIRST_STARTED", true);
				startActivity(intent);
				finish();
			}
		});
	}
}
