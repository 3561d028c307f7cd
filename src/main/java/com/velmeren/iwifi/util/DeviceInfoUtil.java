/*
 * Reads the ANDROID_ID secure setting, a per-device string, for use as the reported device id.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

	/** 设备唯一码（ANDROID_ID），作为 deviceid 上报 */
	public static String getDeviceInfo(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
