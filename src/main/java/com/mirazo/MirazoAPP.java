/*
 * Keeps process-wide state in static fields that any screen reads and writes directly, such as the
 * user that LoginChoiceActivity checks. It also sets up the global ImageLoader once per process,
 * before any screen loads images.
 */
package com.mirazo;

import android.app.Application;
import android.content.Context;

import com.mirazo.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the signed-in user and the chosen city, and sets up the image loader.
 */
public class MirazoAPP extends Application {

	public static User user;
	public static String city;
	public static String province;

	private static MirazoAPP instance;

	public static Context getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment runs in onCreate.
		instance = this;
		// The default configuration includes the disc cache the display options ask for.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
