/*
 * Reads the details that Logger attaches when it flushes entries. These are the API key from the
 * manifest meta-data, and the WiFi IP and MAC from WifiManager's current connection info.
 */
package com.welravia.wifiapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public final class NetworkUtils {
	

	/**
	 * Throws FFCSException when the package is not found, or when meta-data key
	 * "com.welravia.wifiapp.API_KEY" is missing or empty.
	 */
	public static String getApiKey(Context context) throws FFCSException {
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new FFCSException("请在AndroidManifest.xml里面设置APP_KEY");
		}
		Bundle bundle = info.metaData;
        String apiKey = bundle.getString("com.welravia.wifiapp.API_KEY");
        if (apiKey==null || apiKey.length()==0){
        	throw new FFCSException("请在AndroidManifest.xml里面设置APP_KEY");
        }
		return apiKey;
	}
	
	// Formats the little-endian WiFi IP address as dotted decimal
	public static String getIpAddress(Context context){
		 WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
		 WifiInfo wifiinfo= wifiManager.getConnectionInfo();  
		 int address = wifiinfo.getIpAddress();
		 StringBuilder builder = new StringBuilder();
		 // The low byte is the first octet: 0x0101A8C0 gives 192.168.1.1. The & 0xFF keeps shifted
		 // negative values in 0–255, and an address of 0 gives an empty string.
		 return address==0?"":builder.append(address & 0xFF).append(".").append((address >> 8) & 0xFF).append(".").append((address >> 16) & 0xFF).append(".").append((address >> 24) & 0xFF).toString();
	}
	
	public static String getMacAddress(Context context) {			
		WifiInfo wifiInfo = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String macAddress ="";
		// A null connection info or a null MAC both give an empty string, so callers never receive
		// null.
		if(wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
		}
		if(macAddress == null) {
			macAddress = "";
		}
		return macAddress;
	}
}
