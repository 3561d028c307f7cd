/*
 * Wraps the system Wi-Fi and connectivity services for one context. scan() caches a list of scan
 * results, and getScanResultList and getScanResult read only that cached list, so they return null
 * until scan has run.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {
	private WifiManager mWifiManager;
	private Context context;
	private WifiInfo mWifiInfo;
	private List<ScanResult> listResult;

	public WifiUtil(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * startScan only requests a scan; getScanResults right after it returns the results the
	 * manager already holds, not those of this request.
	 */
	public void scan() {
		// start scan
		mWifiManager.startScan();
		// get scan result
		listResult = mWifiManager.getScanResults();
	}

	public List<ScanResult> getScanResultList() {
		return listResult;
	}

	public WifiInfo getCurrentWifi() {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns null unless Wi-Fi is both available and connected.
		if ((wifiInfo.isAvailable() && wifiInfo.isConnected())) {
			// wifi已连接，获取当前连接的wifi信息
			mWifiInfo = mWifiManager.getConnectionInfo();
			return mWifiInfo;
		}
		return null;
	}

	/**
	 * Matches the SSID exactly; when several access points share it, the last one in the list is
	 * returned.
	 */
	public ScanResult getScanResult(String ssid) {
		ScanResult result = null;
		if (listResult != null) {
			for (int i = 0; i < listResult.size(); i++) {
				if (listResult.get(i).SSID.equals(ssid)) {
					result = listResult.get(i);
				}
			}
		}
		return result;
	}
}
