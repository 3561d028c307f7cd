/*
 * Mutable holder for one scanned network, with SSID and BSSID strings and the signal strength
 * rssi. An rssi of -1000 marks a placeholder entry.
 */
package com.velmeren.iwifi.data;

/**
 * 扫描到的免费 WIFI 信号，rssi 为 -1000 表示未扫描到的占位项
 */
public class CustomWifiInfo {

	private String SSID;

	private String BSSID;

	/** 信号强度 */
	private int rssi;

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getBSSID() {
		return BSSID;
	}

	public void setBSSID(String BSSID) {
		this.BSSID = BSSID;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
