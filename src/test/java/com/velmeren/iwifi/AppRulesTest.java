/*
 * Checks three support classes the screens use: StringUtil.isGreaterThan on version strings, the
 * shared Gson instance reading a coded reply, and WifiAutoConnectManager reporting a connect
 * through AutoConnectListener. The connect helper turns that callback into a string taken from a
 * queue.
 */
package com.velmeren.iwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velmeren.iwifi.custominterface.AutoConnectListener;
import com.velmeren.iwifi.data.AppRecommendInfo;
import com.velmeren.iwifi.data.ResponseAppRecommendInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.StringUtil;
import com.velmeren.iwifi.util.WifiAutoConnectManager;
import com.velmeren.iwifi.util.WifiAutoConnectManager.WifiCipherType;

/** The rules the start's support classes give the screens. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	/** AboutSwifiMainActivity: StringUtil.isGreaterThan(Build.VERSION.RELEASE, "2.1"). */
	@Test
	public void releaseComparesWithTwoPointOneByNumbers() {
		// Versions compare number by number. "2.1.0" counts as equal to "2.1", "2.0.1" is lower,
		// and "10" is greater although it sorts lower as text.
		assertFalse(StringUtil.isGreaterThan("2.1", "2.1"));
		assertFalse(StringUtil.isGreaterThan("2.1.0", "2.1"));
		assertFalse(StringUtil.isGreaterThan("2.0.1", "2.1"));
		assertFalse(StringUtil.isGreaterThan("1.6", "2.1"));
		assertTrue(StringUtil.isGreaterThan("2.1.1", "2.1"));
		assertTrue(StringUtil.isGreaterThan("2.3.3", "2.1"));
		assertTrue(StringUtil.isGreaterThan("4.4.2", "2.1"));
		assertTrue(StringUtil.isGreaterThan("10", "2.1"));
		assertTrue(StringUtil.isGreaterThan("15", "2.1"));
	}

	/** A {code, message, data} reply: only the @Expose fields are read, the list items typed. */
	@Test
	public void gsonReadsTheExposedFieldsOfAReply() {
		// The icon field is given a plain string and must come back null, while the other list
		// fields are typed into AppRecommendInfo and total reads as 11.
		String reply = "{\"code\":200,\"message\":\"ok\",\"data\":{\"total\":11,\"list\":["
				+ "{\"recid\":7,\"recname\":\"App\",\"aidou\":30,\"packname\":\"a.b\",\"appRecommendIcon\":\"not bytes\"}]}}";
		ResponseAppRecommendInfo info = GsonUtil.getGsonInstance().fromJson(reply, ResponseAppRecommendInfo.class);
		assertEquals(200, info.getCode());
		assertEquals("ok", info.getMessage());
		assertEquals(11, info.getData().getTotal());
		AppRecommendInfo app = info.getData().getList().get(0);
		assertEquals(7, app.getRecid());
		assertEquals("App", app.getRecname());
		assertEquals(30, app.getAidou());
		assertEquals("a.b", app.getPackname());
		assertNull(app.getAppRecommendIcon());
	}

	/**
	 * SliderMainActivity connects to an open network and rescans only when the listener gets
	 * (ssid, enable=true, connectSuccess=true).
	 */
	@Test
	public void connectTurnsWifiOnAddsTheOpenNetworkAndReportsTheResult() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ShadowWifiManager shadowWifi = shadowOf(wifi);
		// Starts with Wi-Fi off and a saved "ChinaNet" entry that has a pre-shared key; connect
		// must turn Wi-Fi on.
		wifi.setWifiEnabled(false);
		WifiConfiguration old = new WifiConfiguration();
		old.SSID = "\"ChinaNet\"";
		old.preSharedKey = "\"old\"";
		wifi.addNetwork(old);

		assertEquals("ChinaNet true true", connect(wifi, "ChinaNet"));
		assertTrue(wifi.isWifiEnabled());
		List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
		// Only one configuration remains, open with KeyMgmt NONE, so the new entry stands in for
		// the old keyed one rather than being added beside it.
		assertEquals(1, configs.size());
		WifiConfiguration added = configs.get(0);
		assertEquals("\"ChinaNet\"", added.SSID);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		// The network enabled last is the added one, and the second value of that enable call was
		// true.
		assertEquals(added.networkId, (int) shadowWifi.getLastEnabledNetwork().first);
		assertTrue(shadowWifi.getLastEnabledNetwork().second);

		// With addNetwork made to fail, the listener reports enable and connectSuccess as false.
		shadowWifi.setAddNetworkFailure();
		assertEquals("iWiFi-Free false false", connect(wifi, "iWiFi-Free"));
	}

	private static String connect(WifiManager wifi, String ssid) throws InterruptedException {
		// Holds up to two results; a third add from the listener would throw, because add on a
		// full queue fails.
		final BlockingQueue<String> results = new ArrayBlockingQueue<String>(2);
		WifiAutoConnectManager manager = new WifiAutoConnectManager(wifi);
		manager.setAutoConnectListener(new AutoConnectListener() {
			@Override
			public void onAutoConnectResult(String ssid, boolean enable, boolean connectSuccess) {
				results.add(ssid + " " + enable + " " + connectSuccess);
			}
		});
		manager.connect(ssid, "", WifiCipherType.WIFICIPHER_NOPASS);
		// Waits up to 5 s for the callback; with none, poll returns null and the caller's
		// assertEquals fails.
		return results.poll(5, TimeUnit.SECONDS);
	}
}
