/*
 * Small app-wide helpers: format a Date, read this package's versionCode or versionName from the
 * PackageManager, and decide whether a BDLocation fix is usable.
 */
package com.mirazo.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting, the app's version and location fix checks.
 */
public class Util {

	public static String formatDate(Date date) {
		// SimpleDateFormat is not thread-safe, so each call builds its own, using the default
		// locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives 0 here and "" in getAppVersionName, never an exception.
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True for no fix or one whose type is an error: 62, 63, 67 or a server error above 161.
	 */
	public static boolean isFailedFix(BDLocation location) {
		// A null location counts as failed, and the last test treats every type code above
		// TypeNetWorkLocation as an error.
		return location == null || location.getLocType() == BDLocation.TypeCriteriaException
				|| location.getLocType() == BDLocation.TypeNetWorkException
				|| location.getLocType() == BDLocation.TypeOffLineLocationFail
				|| location.getLocType() > BDLocation.TypeNetWorkLocation;
	}
}
