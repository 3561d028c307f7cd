/*
 * Connects the device to a given network through WifiManager. connect starts a thread that turns
 * WLAN on and waits up to OPEN_WIFI_TIMEOUT for it to report enabled. The thread then replaces any
 * saved config with the same quoted SSID, adds a fresh config for the cipher type and enables it.
 * The listener is called on that worker thread, so it must not touch views directly and should be
 * set before connect. Each connect call starts its own thread, and the threads are not
 * coordinated.
 */
package com.velmeren.iwifi.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velmeren.iwifi.custominterface.AutoConnectListener;

import java.util.List;

/**
 * 自动连接指定的 WIFI：打开 WLAN，为 SSID 添加对应加密方式的网络配置并启用它。<br/>
 * 连接在后台线程中进行，结果在该线程中通过 AutoConnectListener.onAutoConnectResult(ssid, 是否启用成功, 是否连接成功) 回调
 */
public class WifiAutoConnectManager {

	/** 等待 WLAN 打开的最长时间（毫秒） */
	private static final long OPEN_WIFI_TIMEOUT = 10000;

	/** 加密方式 */
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	private WifiManager wifiManager;

	private AutoConnectListener autoConnectListener;

	public WifiAutoConnectManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void setAutoConnectListener(AutoConnectListener autoConnectListener) {
		this.autoConnectListener = autoConnectListener;
	}

	/** 打开 WLAN */
	public boolean openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			// setWifiEnabled reports whether the request was accepted, not that WLAN is already
			// on. For that reason connect polls the state afterwards.
			return wifiManager.setWifiEnabled(true);
		}
		return true;
	}

	/** 在后台线程中连接 ssid */
	public void connect(final String ssid, final String password, final WifiCipherType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean enable = false;
				boolean connectSuccess = false;
				// The return value is ignored, because the polling loop below decides whether WLAN
				// came up.
				openWifi();
				// 等待 WLAN 打开
				long start = System.currentTimeMillis();
				// Polls every 100 ms. An interrupt ends the wait early, and the state check below
				// then decides what happens.
				while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED
						&& System.currentTimeMillis() - start < OPEN_WIFI_TIMEOUT) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					// 已有同名配置时先删除，使用新的配置
					WifiConfiguration existing = getExistingConfig(ssid);
					if (existing != null) {
						wifiManager.removeNetwork(existing.networkId);
					}
					// addNetwork returns -1 on failure, which leaves both result flags false.
					int netId = wifiManager.addNetwork(createWifiConfig(ssid, password, type));
					if (netId != -1) {
						// Passing true disables the other saved networks, so the device prefers
						// this one.
						enable = wifiManager.enableNetwork(netId, true);
						// reconnect is tried only when enabling succeeded. Otherwise the
						// short-circuit leaves connectSuccess false.
						connectSuccess = enable && wifiManager.reconnect();
					}
				}
				if (autoConnectListener != null) {
					autoConnectListener.onAutoConnectResult(ssid, enable, connectSuccess);
				}
			}
		}).start();
	}

	/** 已保存的同名网络配置，没有时返回 null */
	private WifiConfiguration getExistingConfig(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Saved configs store the SSID wrapped in double quotes, so the plain name is
				// quoted before comparing.
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	private WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// The quotes mark the SSID as text rather than hex, as WifiConfiguration expects.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
		case WIFICIPHER_NOPASS:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WEP:
			// A quoted WEP key is taken as text. Both open and shared authentication are allowed.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WIFICIPHER_WPA:
			// A quoted pre-shared key is taken as a text passphrase.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}
}
