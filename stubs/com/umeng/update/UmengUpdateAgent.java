/*
 * Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent, which cannot be had
 * here. It asks no server: the newest version is given by the public static settings below
 * (none by default, so every check answers "no update"). A check compares the installed
 * versionCode (PackageManager) with newestVersionCode and answers the listener with
 * STATUS_UPDATE (0) or STATUS_NO_UPDATE (1), on the calling thread. With auto popup on, a found
 * update also shows showUpdateDialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

	/** A newer version is available. */
	public static final int STATUS_UPDATE = 0;
	/** No newer version. */
	public static final int STATUS_NO_UPDATE = 1;

	/** Setting: versionCode of the newest version; null means none is known. */
	public static Integer newestVersionCode;
	/** Setting: versionName of the newest version. */
	public static String newestVersionName;
	/** Setting: text shown in the update dialog. */
	public static String newestUpdateLog;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	/** When true, update(Context) checks only while a Wi-Fi network is connected. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** When true, a found update is shown with showUpdateDialog. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Checks for an update, honouring setUpdateOnlyWifi. */
	public static void update(Context context) {
		if (updateOnlyWifi && !isWifiConnected(context)) {
			return;
		}
		check(context);
	}

	/** Checks for an update on any network. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	/** Shows a plain dialog with the newer version's text. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		StringBuilder message = new StringBuilder();
		if (response.version != null) {
			message.append(response.version);
		}
		if (response.updateLog != null) {
			if (message.length() > 0) {
				message.append('\n');
			}
			message.append(response.updateLog);
		}
		new AlertDialog.Builder(context)
				.setMessage(message.toString())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private static void check(Context context) {
		UpdateResponse response = null;
		if (newestVersionCode != null && newestVersionCode > installedVersionCode(context)) {
			response = new UpdateResponse(newestVersionCode, newestVersionName, newestUpdateLog);
		}
		int status = response != null ? STATUS_UPDATE : STATUS_NO_UPDATE;
		if (updateListener != null) {
			updateListener.onUpdateReturned(status, response);
		}
		if (response != null && updateAutoPopup) {
			showUpdateDialog(context, response);
		}
	}

	@SuppressWarnings("deprecation")
	private static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@SuppressWarnings("deprecation")
	private static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
