/*
 * Launches SplashActivity twice on the same app state: the first launch goes to NewGuideActivity,
 * whose start button is visible on page 3 and opens HomeActivity with FIRST_STARTED true, and the
 * second launch goes straight to HomeActivity, so the guide is remembered.
 */
package com.mirazo;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

/** The launcher checks for an update, shows the guide on first start, then Home. */
public class StartTest extends AppTestBase {

	@Test
	public void splashShowsGuideOnceThenHome() {
		SplashActivity splash = start(SplashActivity.class);
		NewGuideActivity guide = next(splash, NewGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		pager.setCurrentItem(3);
		assertTrue(guide.findViewById(R.id.start).getVisibility() == View.VISIBLE);
		click(guide, R.id.start);
		HomeActivity home = next(guide, HomeActivity.class);
		assertTrue(home.getIntent().getBooleanExtra("FIRST_STARTED", false));

		SplashActivity again = start(SplashActivity.class);
		next(again, HomeActivity.class);
		System.out.println("SplashActivity -> HomeActivity against " + server.baseUrl());
	}
}
