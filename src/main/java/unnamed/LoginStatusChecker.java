/*
 * Maps the current Wifi and mobile state to one NetworkState code, checked in order. On the named
 * hotspot, the connection, the IP address and PrefsStore's online flag decide the code. Otherwise
 * the checks are any connected Wifi, then a connected mobile network, and finally disconnected.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welravia.wifiapp.util.HotspotState;
import com.welravia.wifiapp.util.NetworkState;
import com.welravia.wifiapp.util.PrefsStore;

/**
 * 判断当前的网络和ChinaNet登陆状态，返回 NetworkState 中的状态码。
 */
public final class LoginStatusChecker {

	private final Context context;

	public LoginStatusChecker(Context context) {
		this.context = context;
	}

	public final int checkStatus(Context mContext) {
		// A null argument falls back to the context given at construction.
		Context ctx = mContext != null ? mContext : context;
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
		// Android reports a UTF-8 SSID wrapped in double quotes, so "\"abc\"" becomes abc for the
		// comparison below; the length check keeps a lone quote from being cut.
		if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}

		// getNetworkName is the receiver of equals, so a null ssid simply does not match.
		if (wifiManager.isWifiEnabled() && HotspotState.getNetworkName().equals(ssid)) {
			// 连接的热点是ChinaNet
			if (!wifiConnected) {
				return NetworkState.WIFI_CHINANET_IS_NOT_CONNECTED;
			}
			// An address of 0 means the device is associated but has no IP yet.
			if (wifiInfo.getIpAddress() == 0) {
				return NetworkState.WIFI_CHINANET_IS_CONNECTED_NO_IP;
			}
			if (PrefsStore.isOnline(ctx)) {
				return NetworkState.WIFI_CHINANET_ONLINE_SUCCESS;
			}
			return NetworkState.WIFI_CHINANET_SUCCESS;
		}
		if (wifiConnected) {
			return NetworkState.WIFI_ACCESS_POINT_IS_NOT_CHINANET;
		}
		NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return NetworkState.DATA_CONNECTED;
		}
		return NetworkState.WIFI_ACCESS_POINT_DISCONNECTED;
	}
}
