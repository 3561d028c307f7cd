/*
 * Holds process-wide static state about the current hotspot: its name, its MAC, a ready mark and
 * the login flag. Setters such as setLoginFlag, called from AppUtils.onLoginFailed, write it, and
 * getHotspotName reads it back. getNetworkName returns the fixed name "ChinaNet" whatever the
 * state is.
 */
package com.welravia.wifiapp.util;

public final class HotspotState {
	
	private static String hotspotName = null;
	private static boolean ready = false;
	private static String hotspotMac = null;
	private static boolean loginFlag = false;
	private static int counter = 0;
	private static boolean initialized = false;
	
	public static void setLoginFlag(boolean loginFlag) {
		HotspotState.loginFlag = loginFlag;
	}
	
	public static void markReady() {
		HotspotState.ready = true;
	}
	
	public static void setHotspotName(String hotspotName) {
		// Logs the value before storing it, so each change of hotspot shows up in the log buffer.
		Logger.debug("当前连接的热点为:" + hotspotName);
		HotspotState.hotspotName = hotspotName;
	}
	
	public static String getHotspotName() {
		return HotspotState.hotspotName;
	}
	
	public static void setHotspotMac(String hotspotMac) {
		Logger.debug("当前连接的热点MAC地址为:" + hotspotMac);
		HotspotState.hotspotMac = hotspotMac;
	}
	
	public static String getNetworkName(){
		return "ChinaNet";
	}
}
