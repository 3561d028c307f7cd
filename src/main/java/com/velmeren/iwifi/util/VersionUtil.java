/*
 * Stores a version code in the private "iwifi_version" preferences and reads the installed version
 * code and name of a fixed package from PackageManager, so a caller can compare the saved code
 * with the current one.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class VersionUtil {
	public static void saveVersionCode(Context context, int versionCode) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("iwifi_version", Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("versionCode", versionCode);
		editor.commit();
	}

	public static int getOldVersionCode(Context context) {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("iwifi_version", Activity.MODE_PRIVATE);
		// -1 means no code has been saved yet.
		int versionCode = sharedPreferences.getInt("versionCode", -1);
		return versionCode;
	}

	/**
	 * Returns -1 if the package "com.velmeren.iwifi" is not found; getCurVersionName returns null
	 * in that case.
	 */
	public static int getCurVersionCode(Context contex) {
		// The package is looked up by this fixed name rather than from the context's own package.
		String packagename = "com.velmeren.iwifi";
		int versionCode = -1;
		try {
			PackageManager manager = contex.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packagename, 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getCurVersionName(Context contex) {
		String packagename = "com.velmeren.iwifi";
		String versionName = null;
		try {
			PackageManager manager = contex.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packagename, 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}
}
