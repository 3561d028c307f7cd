/*
 * Holds app-wide constants and shared mutable static state, plus static helpers for working out
 * the login type, converting dp to pixels, reading screen metrics and building device identifiers.
 * getLoginType checks three sources in turn: the main activity's singleton, the WifiApi network
 * state and NetworkUtil. It writes the chosen LOGIN_TYPE_* value into the shared curLoginType and
 * also returns it. The screen-metric helpers cast their Context to Activity, so callers must pass
 * an Activity. getaflagcode builds on getDeviceId by hashing the device code together with the
 * current time.
 */
package com.velmeren.iwifi.application;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.welravia.wifiapp.api.WifiApi;
import com.welravia.wifiapp.util.NetworkState;
import com.velmeren.iwifi.SliderMainActivity;
import com.velmeren.iwifi.handler.LoadAsyncTask;
import com.velmeren.iwifi.util.DeviceInfoUtil;
import com.velmeren.iwifi.util.MD5EncodeUtil;
import com.velmeren.iwifi.util.NetworkUtil;

public class Configuration {
	/** 接口账号和密钥 */
	public static final String AUSERNAME = "YOUR_API_USERNAME";
	public static final String APASSWORD = "YOUR_API_PASSWORD";
	/** 应用根目录名 */
	public static final String IWIFI_APP_ROOT_DIRECTORY = "iwifi";

	public static final int MAX_READ_FAIL_COUNT = 3;
	/** 正在下载的应用文件id */
	public static long downloadingRecid = -1;

	// SSID
	/**
	 * 设置一个边界值，连接的WIFI最小Rssi值
	 */
	public static final int MIN_RSSI = -1000;
	public static final String IWIFI_SSID = "iWiFi-Free";
	public static final String AWIFI_SSID = "aWiFi";

	public static String PHONE_RAM_APPLY_PATH;

	public static String prefix = "http://portal.example:8010/wifiPortal";
	public static String latitude;
	public static String longitude;
	/** 城市码 */
	public static String city;
	public static boolean isRefreshUserInfo = false;

	public static int otherWayConnectedType;

	/** 登陆的类型 */
	public static int curLoginType = Configuration.LOGIN_TYPE_NO_NETWORK;

	/** iwifi登陆方式 */
	public static final int LOGIN_TYPE_IWIFI = 0;
	/** 3G网络登陆方式 */
	public static final int LOGIN_TYPE_3G = 1;
	/** Chinanet登陆方式*/
	public static final int LOGIN_TYPE_CHINANET = 2;
	/** 无网络的状态*/
	public static final int LOGIN_TYPE_NO_NETWORK = 3;
	/**
	 * getLoginType never produces this value; it returns only 0, 1, 2 or 3.
	 */
	public static final int LOGIN_TYPE_DEFAULT = 4;
	/** 当前下载应用异步任务 */
	public static LoadAsyncTask curDownAsyncTask;

	/** 当前安装或者打开应用包名 */
	public static String curPackageName;

	/**
	 * The checks run in priority order: iWiFi, then Chinanet, then any available network, then
	 * none. For example, a device that is on Chinanet and also has a network available gets
	 * LOGIN_TYPE_CHINANET (2), because the Chinanet check comes before the availability check.
	 * Each call overwrites curLoginType as a side effect.
	 */
	public static int getLoginType(Context mContext) {
		boolean isHasConnectedIWifi = false;
		// When the main activity has no instance yet, the iWiFi check stays false instead of
		// dereferencing null.
		if (SliderMainActivity.getInstance() != null) {
			isHasConnectedIWifi = SliderMainActivity.getInstance().isHasConnectedIWifi();
		}
		boolean isHasConnectedChinanet = false;
		// 6144 为 WifiApi 返回的 Chinanet 网络状态
		if (NetworkState.WIFI_CHINANET_SUCCESS == WifiApi.getNetworkState(mContext)) {
			isHasConnectedChinanet = true;
		}
		if (isHasConnectedIWifi) {
			curLoginType = Configuration.LOGIN_TYPE_IWIFI;
		} else if (isHasConnectedChinanet) {
			curLoginType = Configuration.LOGIN_TYPE_CHINANET;
		} else {
			// Any connection that NetworkUtil.isNetworkAvailable reports at this point is recorded
			// as LOGIN_TYPE_3G, since the iWiFi and Chinanet cases have already been ruled out.
			boolean isHas3GNetwork = NetworkUtil.isNetworkAvailable(mContext);
			if (isHas3GNetwork) {
				curLoginType = Configuration.LOGIN_TYPE_3G;
			} else {
				curLoginType = Configuration.LOGIN_TYPE_NO_NETWORK;
			}
		}
		return curLoginType;
	}

	/** 根据屏幕的分辨率动态转换像素值 */
	public static int getFixPx(Context mContext, int dp) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28. For negative dp the cast
		// truncates toward zero instead.
		return (int) (dp * scale + 0.5);
	}

	/**
	 * Throws ClassCastException if mContext is not an Activity, because the window manager is
	 * taken from the cast.
	 */
	public static int getScreenWidthPixels(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	public static int getScreenHeightPixels(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}

	/**
	 * Reads the density from the default display's metrics, whereas getFixPx takes it from the
	 * Context's resources. This method also requires an Activity.
	 */
	public static float getDensity(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		return density;
	}

	/** 获取MAC地址 */
	public static String getMac(Context context) {
		// Reads the MAC address from the WifiManager's current connection info, obtained through
		// the context's WIFI_SERVICE.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/** 获取设备唯一码 */
	public static String getDeviceId(Context mContext) {
		return DeviceInfoUtil.getDeviceInfo(mContext);
	}

	/** 由设备码和当前时间生成的MD5标识 */
	public static String getaflagcode(Context mContext) {
		// Because the millisecond timestamp is part of the hashed input, calls made in different
		// milliseconds give different codes. Two calls in the same millisecond with the same
		// device id, such as "id|12345", hash to the same value.
		String temp = getDeviceId(mContext) + "|" + System.currentTimeMillis();
		return MD5EncodeUtil.getMD5Str(temp);
	}
}
