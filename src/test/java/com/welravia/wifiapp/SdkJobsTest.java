/*
 * Drives each of the SDK's jobs end to end against the Servers rule's replacement platform and
 * portal. Each test checks what reaches the servers, the SDK's callbacks, its SQLite tables and
 * its preferences. setUp resets the SDK's singletons, puts the shadowed device on a connected WiFi
 * network with a fixed address and MAC, and registers the account d1 on both servers. The SDK
 * answers on background threads, so tests wait through await, which pumps the main looper and
 * sleeps until a condition holds. The static helpers here are shared with SdkRulesTest.
 */
package com.welravia.wifiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.velmeren.iwifi.Servers;
import com.welravia.wifiapp.api.WifiApi;
import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.DistributeResult;
import com.welravia.wifiapp.communiction.LoginRequest;
import com.welravia.wifiapp.communiction.LoginResponseParser;
import com.welravia.wifiapp.communiction.OnlineService;
import com.welravia.wifiapp.communiction.SaveLoginTask;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.db.Table;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.information.AccountDto;
import com.welravia.wifiapp.service.CoreService;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.NetworkState;
import com.welravia.wifiapp.util.PrefsStore;
import com.welravia.wifiapp.util.WifiWebServiceClient;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.GpsData;

/** The SDK's jobs, each through its own classes, against the replacement platform and portal. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
	@Rule
	public Servers servers = new Servers();

	private Application app;
	private OnLineCommand cmd;
	/**
	 * Callbacks can arrive off the main thread, so the list is synchronized; each entry is a kind
	 * prefix followed by any text, and tests compare these strings.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// connected to the ChinaNet hotspot with an address
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// resetSdk must run before getInstance below: it clears the instance field, so each test
		// gets a fresh OnLineCommand.
		resetSdk(app, "ChinaNet");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		cmd = OnLineCommand.getInstance();
		// d1 has the same password on both servers, so an account the platform dispatches can log
		// in at the portal.
		servers.platform.addAccount("d1", "dpass");
		servers.portal.addAccount("d1", "dpass");
	}

	/** Job 1: the key check refuses the placeholder; behind it, the platform's account, then a stored public one. */
	@Test
	public void goOnline() throws Exception {
		servers.platform.addPublicAccount("p1", "ppass");
		servers.portal.addAccount("p1", "ppass");

		// The rejection reaches the callback before initialize returns, so the list is checked and
		// cleared without waiting; later checks see only what checkConnection causes.
		cmd.initialize(app, 1, "user1", callback(events), dialog());
		assertEquals("[exception APP_KEY错误，请输入正确的APP_KEY]", events.toString());
		events.clear();

		// With the platform reachable the dispatched d1 is used, and the platform's login record
		// carries the user id given to initialize as its phone field.
		cmd.checkConnection();
		await(() -> events.contains("succ"));
		assertTrue(servers.portal.isOnline("d1"));
		assertEquals("user1", servers.platform.getLoginRecords().get(0).get("phone"));
		// Going online also starts OnlineService, the keep-alive that keepSession exercises.
		assertEquals(OnlineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The app table is written by a background task, so this waits for its single accountid
		// value.
		await(() -> column("app", "accountid").equals(List.of("2")));

		// The logout is awaited so that the next checkConnection starts from an offline d1.
		cmd.requestLogout(listener(), 1);
		await(() -> !servers.portal.isOnline("d1"));
		// platform unreachable: a host name that never resolves
		ServerUrls.serverIp = "platform.invalid";
		cmd.checkConnection();
		// With the dispatch failing, the SDK falls back to the stored public account, and
		// accountInfo then holds p1.
		await(() -> servers.portal.isOnline("p1"));
		assertEquals("p1", cmd.accountInfo.getAccount());
	}

	/** Job 2: the state codes the app compares, and the stored records uploaded and cleared. */
	@Test
	public void networkState() throws Exception {
		// The error row is stored first, so the upload that follows getNetworkState has a record
		// to send; the wait covers that upload's background thread.
		Logger.error("stored log");
		assertEquals(NetworkState.WIFI_CHINANET_SUCCESS, WifiApi.getNetworkState(app));
		await(() -> column("log", "msg").isEmpty());
		assertTrue(servers.platform.getUploadedLogs().stream().anyMatch(l -> "stored log".equals(l.get("msg"))));

		// Only the online flag changes here, and it alone turns the result into the online variant
		// of the same state.
		PrefsStore.setOnline(app, true);
		assertEquals(NetworkState.WIFI_CHINANET_ONLINE_SUCCESS, WifiApi.getNetworkState(app));
	}

	/** Job 3: the platform's logoff with the traffic used, then the portal's. */
	@Test
	public void goOffline() throws Exception {
		// Dispatching d1 first gives the platform a session and an in-use account for the logoff
		// to end; the returned account is not needed.
		WifiWebServiceClient.distributeAccount("key", 0, "", "");
		online();
		// The start flow and all four traffic counters are fixed, so the flow the logoff sends is
		// known; with these values the platform receives 5000.
		PrefsStore.setStartFlow(app, 1000);
		ShadowTrafficStats.setTotalRxBytes(5000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		ShadowTrafficStats.setMobileRxBytes(0);
		ShadowTrafficStats.setMobileTxBytes(0);

		WifiApi.offLinePost(listener(), app);
		await(() -> events.contains("succ 下线成功"));
		assertEquals("5000", servers.platform.getLogoffs().get(0).get("flow"));
		assertFalse(servers.platform.isInUse("d1"));
		assertFalse(servers.portal.isOnline("d1"));
		assertFalse(PrefsStore.isOnline(app));
	}

	/** Job 4: the app user id reported to the platform. */
	@Test
	public void reportAppUserId() throws Exception {
		// queryUserInfo works through cmd.context, which setUp leaves unset here, so it is
		// assigned first.
		cmd.context = app;
		cmd.queryUserInfo("app-user-7", listener());
		await(() -> events.contains("succ 设置最终用户ID成功"));
		assertEquals(List.of("app-user-7"), servers.platform.getAppUserIds());
	}

	/** Job 5: heartbeat 0 keeps the session, 1 ends it; screen off and WiFi lost log out. */
	@Test
	public void keepSession() throws Exception {
		// No initialize call is made in this test, so the callback that receives the Wifi message
		// is set directly.
		cmd.callback = callback(events);
		WifiWebServiceClient.distributeAccount("key", 0, "", "");
		online();
		ServiceController<OnlineService> service = startOnlineService();
		// The wait looks for the heartbeat's success line in the log ShadowLog captures, then
		// checks that the service is still running.
		await(() -> logged("心跳成功完成"));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// After the screen-off broadcast, ten minutes of main-looper time are run so the delayed
		// logout can fire; the service then stops itself and the portal drops d1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertFalse(servers.portal.isOnline("d1"));
		// Each case logs in again and builds a fresh service, since the previous one has stopped.
		service.destroy();

		online();
		ServiceController<OnlineService> second = startOnlineService();
		// A network-state broadcast whose NetworkInfo is DISCONNECTED makes the service log out
		// and report it through onMessage.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.DISCONNECTED)));
		await(() -> events.contains("message Wifi断开，已下线"));
		assertFalse(servers.portal.isOnline("d1"));
		second.destroy();

		online();
		// Once d1 is forced offline on the platform, the new service's first heartbeat ends the
		// session: portal logout, online flag cleared, service stopped.
		servers.platform.forceOffline("d1");
		ServiceController<OnlineService> third = startOnlineService();
		await(() -> shadowOf(third.get()).isStoppedBySelf());
		assertFalse(servers.portal.isOnline("d1"));
		assertFalse(PrefsStore.isOnline(app));
		third.destroy();
	}

	/** Job 6: log lines kept until an error, then written with the device's details; login counts written. */
	@Test
	public void localRecords() throws Exception {
		// No await is needed: both rows are in the table as soon as Logger.error returns, and each
		// carries the MAC and address resetSdk gave the device.
		Logger.debug("buffered line");
		Logger.error("error line");
		List<String> msgs = column("log", "msg");
		assertTrue(msgs.contains("buffered line") && msgs.contains("error line"));
		assertEquals("00:11:22:33:44:55", column("log", "mac").get(0));
		assertEquals("10.0.0.7", column("log", "ip").get(0));

		// These counts are type 1; the task writes them in the background, and the row's app
		// column holds the manifest's API key value.
		AccessResultDto counts = new AccessResultDto();
		counts.setAccountId(5);
		counts.setTotal(3);
		counts.setSuccess(2);
		counts.setFault(1);
		counts.setType(1);
		SaveLoginTask task = new SaveLoginTask(app);
		task.setLoginInfo(counts);
		task.execute();
		await(() -> column("login", "fault").equals(List.of("1")));
		assertEquals(List.of("APP_KEY_PLACEHOLDER"), column("login", "app"));

		// with no API key in the manifest an error is still written
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.remove("com.welravia.wifiapp.API_KEY");
		// The key is gone from the shadowed package's metadata before this call, and the read
		// below must still find the row.
		Logger.error("keyless line");
		assertTrue(column("log", "msg").contains("keyless line"));
	}

	/** Job 7: the observer logs out on boot and when the app's process is gone; the core service's own check stops it, it uploads the records and logs out when destroyed. */
	@Test
	public void watchdog() throws Exception {
		// Each observer case first logs d1 in at the portal and sets the online flag, so the
		// logout it causes shows on both.
		online();
		new ServiceObserver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
		await(() -> !PrefsStore.isOnline(app));
		assertFalse(servers.portal.isOnline("d1"));
		// Besides logging out, boot handling stops CoreService.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		online();
		// The stored pid is one the observer treats as a gone process, so its broadcast logs the
		// session out.
		PrefsStore.setPid(app, 99999);
		new ServiceObserver().onReceive(app, new Intent("com.welravia.wifiapp.messageServiceObserver"));
		await(() -> !PrefsStore.isOnline(app));
		assertFalse(servers.portal.isOnline("d1"));

		// the plugin's own broadcast starts this app's core service
		new ServiceObserver().onReceive(app, new Intent("com.welravia.wifiapp.ServiceObserver").putExtra("pid", 7));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), started.getPackage());
		assertEquals(7, started.getIntExtra("pid", 0));

		Logger.error("stored log");
		ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create();
		// CoreService stops itself during create, with no waiting, while the records upload it
		// begins finishes in the background.
		assertTrue(shadowOf(core.get()).isStoppedBySelf());
		await(() -> servers.platform.getUploadedLogs().stream().anyMatch(l -> "stored log".equals(l.get("msg"))));
		// Logging in again after the upload gives destroy a live session to end.
		online();
		core.destroy();
		await(() -> !servers.portal.isOnline("d1"));
	}

	/** Job 8: an account that needs the plugin: the asset copied out and the caller asked to install it. */
	@Test
	public void plugin() throws Exception {
		// The plugin file is copied into this Activity's files directory and the prompt goes
		// through cmd.installDialogListener, so both are set before the login.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		cmd.context = activity;
		cmd.installDialogListener = dialog();
		AccountDto account = WifiWebServiceClient.distributeAccount("key", 0, "", "");
		// This property makes loginWithDispatchedAccount take the plugin path: events then hold
		// only the install prompt.
		account.setProperty(10, 1);
		DistributeResult result = new DistributeResult();
		result.setResult(account);

		cmd.loginWithDispatchedAccount(result, false);
		File apk = new File(activity.getFilesDir(), "wifiPlugin.apk");
		assertEquals("[install " + apk.getAbsolutePath() + "]", events.toString());
		assertArrayEquals(activity.getAssets().open("wifiPlugin.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
		// once online, the keep-alive is told the account needs the plugin
		cmd.startOnlineService();
		// The extra is compared with the int 1 as an Object, so it must arrive as a boxed Integer;
		// a Long would fail.
		assertEquals(1, shadowOf(app).getNextStartedService().getSerializableExtra("isblackused"));
	}

	/** Job 9: the GPS report. */
	@Test
	public void reportGps() throws Exception {
		GpsData gps = new GpsData();
		gps.setLat(26.08);
		gps.setLon(119.3);
		gps.setAccuracy(12.5f);
		gps.setMac("00:11:22:33:44:55");
		// reportGps returns true on success, and the platform keeps the fields as text; 12.5 is
		// exact as a float, so it prints as 12.5.
		assertTrue(WifiWebServiceClient.reportGps(gps));
		assertEquals("26.08", servers.platform.getGpsReports().get(0).get("lat"));
		assertEquals("12.5", servers.platform.getGpsReports().get(0).get("accuracy"));
	}

	/** The dispatched account logged in at the portal, the session marked online. */
	private void online() throws Exception {
		// isParsed shows the portal's reply was read; the online flag and start time are then set
		// directly, without the SDK's own login path.
		assertTrue(portalLogin("d1", "dpass").isParsed());
		PrefsStore.setOnline(app, true);
		PrefsStore.setStartTime(app, System.currentTimeMillis());
	}

	/**
	 * Sends a portal login with a fixed device id and casts the reply to LoginResponseParser,
	 * whose result codes SdkRulesTest checks.
	 */
	static LoginResponseParser portalLogin(String user, String password) {
		LoginRequest login = new LoginRequest();
		login.setAccount(user);
		login.setPassword(password);
		login.setDeviceId("cw.fj.chntel.com");
		return (LoginResponseParser) login.send();
	}

	/**
	 * startCommand(0, 1) runs onStartCommand once with flags 0 and start id 1, using an intent
	 * addressed to the service.
	 */
	static ServiceController<OnlineService> startOnlineService() {
		return Robolectric.buildService(OnlineService.class,
				new Intent(RuntimeEnvironment.getApplication(), OnlineService.class)).create().startCommand(0, 1);
	}

	/** The SDK's callback, writing what it hears into events. */
	static OnLineCallBack callback(final List<String> events) {
		// Each callback becomes one string in events, prefixed by its kind, so tests can compare
		// the list's contents or its toString.
		return new OnLineCallBack() {
			public void onSucc() {
				events.add("succ");
			}

			public void onFail(int code) {
				events.add("fail " + code);
			}

			public void onMessage(String msg) {
				events.add("message " + msg);
			}

			public void onException(FFCSException e) {
				events.add("exception " + e.getMessage());
			}
		};
	}

	private CallbackListener listener() {
		return new CallbackListener() {
			public void onSucc(String info) {
				events.add("succ " + info);
			}

			public void onFail(String info) {
				events.add("fail " + info);
			}

			public void onException(FFCSException e) {
				events.add("exception " + e.getMessage());
			}
		};
	}

	private InstallDialogListener dialog() {
		return new InstallDialogListener() {
			public void showInstallConfirmDialog() {
				// apkPath comes from InstallDialogListener itself; the plugin test expects the
				// copied file's absolute path there when the prompt fires.
				events.add("install " + apkPath);
			}
		};
	}

	static boolean logged(String text) {
		// Searches every message ShadowLog has captured, under any tag, for the text.
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
	}

	/** One column of an SDK table, read through a connection of its own. */
	static List<String> column(String table, String name) {
		List<String> values = new ArrayList<String>();
		// A read-only connection of its own sees rows the SDK has committed, and the ordering by
		// id makes index 0 the row with the lowest id.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(Table.TABLE_ENGLISH).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.query(table, new String[] { name }, null, null, null, null, "id")) {
			while (c.moveToNext()) {
				// Every value is read as a string, so numbers compare as text, such as a fault of
				// 1 as "1".
				values.add(c.getString(0));
			}
		} finally {
			db.close();
		}
		return values;
	}

	/** Runs the main looper, its clock too, and lets background tasks work until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds, each advancing the main looper's clock 100 ms and sleeping 50 ms so
		// background threads run: about 30 simulated and 15 real seconds before the final
		// assertion fails.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The SDK's singletons and session dropped, its log on app, its database created; the device on ssid (or none) with an address. */
	static void resetSdk(Application app, String ssid) throws Exception {
		// Clearing these static fields makes the next getInstance build new singletons, so one
		// test's state does not carry into the next.
		clearStatic(OnLineCommand.class, "instance");
		clearStatic(DbAdapter.class, "instance");
		WifiWebServiceClient.setSessionCookie(null);
		Logger.setContext(app);
		// Opening and closing once creates the database file, so column can open it read-only.
		DbAdapter.getInstance(app).open().close();
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A null ssid leaves the SSID unset, which SdkRulesTest relies on.
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.7"));
		shadowOf(info).setMacAddress("00:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Sets a static field to null through reflection, past its access modifier; a field name that
	 * is absent throws NoSuchFieldException.
	 */
	private static void clearStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
