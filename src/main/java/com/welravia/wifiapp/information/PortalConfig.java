/*
 * Static addresses and parameter names for a portal login: a probe image URL and an external host
 * and URL for checking connectivity, the portal and logoff URLs, and the key names for the login
 * request. Only some values have getters. The public fields can be reassigned at run time, which
 * changes what every getter returns afterwards for the whole process.
 */
package com.welravia.wifiapp.information;

public final class PortalConfig {
	public static String probeImageUrl = "http://www.baidu.com/ppp.png";
	public static String baiduUrl = "http://www.baidu.com";
	/** ping 的外网主机，判断能否上网 */
	public static String baiduHost = "www.baidu.com";
	public static String portalUrl = "https://wlan.ct10000.com";
	/**
	 * These strings are request parameter names, not values; they are readable from outside only
	 * through the static getters below.
	 */
	private static String gatewayParamKey = "WISPAccessGatewayParam";
	private static String userNameKey = "UserName";
	private static String passwordKey = "Password";
	private static String buttonKey = "button";
	private static String fnameKey = "FNAME";
	private static String originatingServerKey = "OriginatingServer";
	public static String logoutUrl = "https://wlan.ct10000.com/logoff";
	/**
	 * The server address, login path, reply codes and reply keys from here on have no getter in
	 * this class, so nothing outside it can read them.
	 */
	private static String serverUrl = "http://203.0.113.21:8081/";
	private static String loginPath = "locate/locate/login.do";
	private static String successCode = "00";
	private static String failCode = "01";
	private static String projectIdKey = "projectid";
	private static String loginRequestKey = "loginRequest";
	private static String replyCodeKey = "replycode";
	private static String replyMsgKey = "replymsg";
	private static String limitDateKey = "limitdate";

	public static String getProbeImageUrl() {
		return probeImageUrl;
	}

	public static String getBaiduUrl() {
		return baiduUrl;
	}

	public static String getPortalUrl() {
		return portalUrl;
	}

	public static String getGatewayParamKey() {
		return gatewayParamKey;
	}

	public static String getUserNameKey() {
		return userNameKey;
	}

	public static String getPasswordKey() {
		return passwordKey;
	}

	public static String getButtonKey() {
		return buttonKey;
	}

	public static String getFnameKey() {
		return fnameKey;
	}

	public static String getOriginatingServerKey() {
		return originatingServerKey;
	}
}
