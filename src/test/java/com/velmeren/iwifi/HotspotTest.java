/*
 * Fakes the device's Wi-Fi, connectivity and location through Robolectric shadows, starts the app
 * through to its internet tab, and checks the hotspot rows, their taps and the location values the
 * tab stores. ap, scan and connectTo describe the scan results and the network the device is on.
 * The tests set these before startApp; after a change they either rescan or pause and resume the
 * activity so the rows show it. rows joins the fixed top row's state and each list row's SSID and
 * state into one string, so one assertion covers the screen. Login state is written straight
 * through UserUtil, as a login screen would leave it.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.idle;
import static com.velmeren.iwifi.Servers.started;
import static com.velmeren.iwifi.Servers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.util.UserUtil;
import com.welravia.wifiapp.util.PrefsStore;

/** The internet tab's hotspot rows and the location fix (issue 8, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
	@Rule
	public Servers servers = new Servers();

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow supplies scan results and connection info, and records the networks the app
	 * enables.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/**
	 * LocationClient's province and city are static fields, so they are emptied after each test
	 * and the next test starts with no address.
	 */
	@After
	public void noAddress() {
		LocationClient.province = "";
		LocationClient.city = "";
	}

	@Test
	public void hotspotListConnectsLogsInAndOpensDetail() throws Exception {
		// At -99 iWiFi-Free shows the no-signal text, while the other two networks can be
		// connected to.
		scan(ap("ChinaNet", -60), ap("aWiFi", -56), ap("iWiFi-Free", -99));
		connectTo(null);
		servers.app.setConnected(false); // a hotspot not logged in yet: the probe lands on the login page
		UserUtil.saveApiUrl(app, "stale"); // left from an earlier login
		ActivityController<SliderMainActivity> c = startApp();
		SliderMainActivity main = c.get();
		// ChinaNet is not a list row: it fills the fixed top row, whose state text starts the
		// string.
		assertEquals("点击连接 | aWiFi 点击连接 | iWiFi-Free 无信号", rows(main));

		// not connected: connects to the open network, then rescans once the device is on it
		tapRow(main, 0);
		assertEquals("aWiFi自动连接中", ShadowToast.getTextOfLatestToast());
		// The enable does not happen at once, so the test polls up to 100 × 20 ms = 2 s for the
		// shadow to record an enabled network.
		for (int i = 0; i < 100 && shadowOf(wifi).getLastEnabledNetwork() == null; i++) {
			Thread.sleep(20);
		}
		// The configuration the app built holds the SSID in double quotes, the form WifiManager
		// uses for SSIDs.
		assertEquals("\"aWiFi\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
		// With the device now on aWiFi, a rescan raises iWiFi-Free to -70, which turns its row
		// from no signal to connectable.
		connectTo("aWiFi");
		scan(ap("ChinaNet", -60), ap("aWiFi", -56), ap("iWiFi-Free", -70));
		// the probe after the rescan finds no internet yet and clears the stale login
		waitFor(() -> UserUtil.getApiUrl(app).isEmpty());
		assertEquals("", UserUtil.getApiUrl(app));
		assertEquals("点击连接 | aWiFi 点击登录 | iWiFi-Free 点击连接", rows(main));

		// connected: the login screen, from a list row
		tapRow(main, 0);
		// A tap on the aWiFi row sends loginType 0, while the ChinaNet row sends 2, as
		// hotspotRowStates checks.
		assertEquals(0, started(FujianLoginActivity.class).getIntExtra("loginType", -1));

		// logged in through aWiFi (as the login screen leaves it): the detail
		UserUtil.saveLoginState(app, UserUtil.LOGIN);
		UserUtil.saveWireless(app, UserUtil.WIRELESS_IWIFI);
		UserUtil.saveIWifiType(app, 2);
		// Pausing and resuming makes the tab read the saved login state again, so the aWiFi row
		// shows its logged-in text.
		c.pause().resume();
		assertEquals("点击连接 | aWiFi 已登录 | iWiFi-Free 点击连接", rows(main));
		tapRow(main, 0);
		assertNotNull(started(LoginSuccessActivity.class));
	}

	@Test
	public void locationFillsCityPositionAndProvince() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(26.08);
		fix.setLongitude(119.3);
		fix.setTime(1000);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the network provider enabled and this fix as its last known location, the app can
		// read the position when it starts.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The tab must keep the city as given and return the province without its final character
		// from getCurProvince.
		LocationClient.province = "福建省";
		LocationClient.city = "福州市";
		scan();
		connectTo(null);
		SliderMainActivity main = startApp().get();
		assertEquals("福州市", Configuration.city);
		// Coordinates are stored as strings in Configuration, in the form Java prints the doubles:
		// 26.08 and 119.3.
		assertEquals("26.08", Configuration.latitude);
		assertEquals("119.3", Configuration.longitude);
		assertEquals("福建", main.getCurProvince());
		assertTrue(main.isLocationed());
	}

	@Test
	public void hotspotRowStates() throws Exception {
		// the stronger of two aWiFi is kept; the level picks the icon; a level-0 signal counts as none
		scan(ap("ChinaNet", -84), ap("aWiFi", -80), ap("aWiFi", -50), ap("iWiFi-Free", -99));
		// Both aWiFi results have the same SSID, so only one list row appears, and its icon
		// follows the -50 signal.
		connectTo("ChinaNet");
		ActivityController<SliderMainActivity> c = startApp();
		SliderMainActivity main = c.get();
		assertEquals("点击登录 | aWiFi 点击连接 | iWiFi-Free 无信号", rows(main));
		// A level of -84 must give iwifi_connected_3, and the kept -50 aWiFi must give
		// iwifi_connected_1.
		assertEquals(R.drawable.iwifi_connected_3, icon(main.findViewById(R.id.chinanet_iv)));
		assertEquals(R.drawable.iwifi_connected_1, icon(row(main, 0).findViewById(R.id.iwifi_iv)));
		main.findViewById(R.id.chinanet_rl).performClick();
		assertEquals(2, started(FujianLoginActivity.class).getIntExtra("loginType", -1));

		// logged in on ChinaNet: the detail opens only while the SDK says online
		UserUtil.saveLoginState(app, UserUtil.LOGIN);
		UserUtil.saveWireless(app, UserUtil.WIRELESS_CHINANET);
		c.pause().resume();
		assertEquals("已登录 | aWiFi 点击连接 | iWiFi-Free 无信号", rows(main));
		main.findViewById(R.id.chinanet_rl).performClick();
		// Logged in, but with PrefsStore's online flag unset, a tap shows a toast instead of the
		// detail; setting the flag opens the detail.
		assertEquals("客官你别太频繁，休息休息明天再来玩儿啊！", ShadowToast.getTextOfLatestToast());
		PrefsStore.setOnline(app, true);
		main.findViewById(R.id.chinanet_rl).performClick();
		assertNotNull(started(LoginSuccessActivity.class));

		// logged in through iWiFi-Free, but on aWiFi, on a device without mobile data: that row still
		// asks for a login
		Servers.noMobileData();
		connectTo("aWiFi");
		// The connectivity broadcast lets the app see the switch to aWiFi, and idle delivers it
		// before the login state changes.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		UserUtil.saveWireless(app, UserUtil.WIRELESS_IWIFI);
		// Type 1 here against type 2 in the first test: with type 1 the aWiFi row keeps its login
		// text.
		UserUtil.saveIWifiType(app, 1);
		c.pause().resume();
		assertEquals("点击连接 | aWiFi 点击登录 | iWiFi-Free 无信号", rows(main));
	}

	// ---------------------------------------------------------------- device

	private static ScanResult ap(String ssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The BSSID follows the level, so -60 ends in 70 and -56 in 66; two results with the same
		// SSID differ when their levels do.
		r.BSSID = "00:11:22:33:44:" + (10 - level);
		r.level = level;
		return r;
	}

	private void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	/** The Wi-Fi network the device is on; null: none (mobile data stays connected). */
	private void connectTo(String ssid) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean on = ssid != null;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (on) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.2"));
		}
		shadowOf(wifi).setConnectionInfo(info);
	}

	// ---------------------------------------------------------------- app

	/** LoadingActivity, MainTabActivity, then its "internet" tab. */
	private ActivityController<SliderMainActivity> startApp() {
		// Servers.startApp returns the tab activity, and the internet tab's intent is taken from
		// its TabHost spec so SliderMainActivity starts as that tab would start it.
		Intent tab = shadowOf(shadowOf(Servers.startApp().getTabHost()).getSpecByTag("internet")).getContentAsIntent();
		ActivityController<SliderMainActivity> main = Robolectric.buildActivity(SliderMainActivity.class, tab).setup();
		// Runs the work queued during setup, so the rows are filled before the tests read them.
		idle();
		return main;
	}

	private static View row(SliderMainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.free_wifi_list);
		// Asks the adapter for a new view at position, so a row can be read without the list
		// laying out its children.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Clicks through the ListView with a view from the adapter; position is also passed as the
	 * item id.
	 */
	private static void tapRow(SliderMainActivity main, int position) {
		((ListView) main.findViewById(R.id.free_wifi_list)).performItemClick(row(main, position), position, position);
	}

	private static int icon(View image) {
		// The drawable's shadow records the resource it was made from, so icons are compared as
		// R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** "ChinaNet state | ssid state | ..." */
	private static String rows(SliderMainActivity main) {
		StringBuilder sb = new StringBuilder(((TextView) main.findViewById(R.id.chinanet_state_tv)).getText());
		for (int i = 0; i < ((ListView) main.findViewById(R.id.free_wifi_list)).getAdapter().getCount(); i++) {
			View row = row(main, i);
			// Each list row adds " | ", its SSID, a space, then its state text.
			sb.append(" | ").append(((TextView) row.findViewById(R.id.iwifi_ssid_tv_1)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.connect_state_item_tv)).getText());
		}
		return sb.toString();
	}
}
