package com.velmeren.iwifi.custominterface;

/**
 * Callback reporting the outcome of an automatic login for one SSID.
 */
public interface AutoConnectListener {

	/**
	 * 登陆结果，成功或失败
	 * @param ssid
	 * @param isSuccess
	 * @param isHasSaved 标识是否此成功登陆是从sharedpreferences中获取来的信息
	 */
	void onAutoConnectResult(String ssid, boolean isSuccess, boolean isHasSaved);

}
