/*
 * Checks whether a package is installed and launches it through the PackageManager.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 应用安装相关工具类
 */
public class InstallUtil {

	/** 包名对应的应用是否已安装 */
	public static boolean isInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		// getPackageInfo throws NameNotFoundException for an unknown package, and that exception
		// is turned into false.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 打开包名对应的应用，没有启动入口时不做处理 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK lets a context that is not an Activity, such as an application context,
			// start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
