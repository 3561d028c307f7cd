/*
 * Checks the rules under the SDK's jobs: the portal's reply codes, heartbeat failure codes, how
 * often account and login requests are retried, the encrypted public-account store and the records
 * upload. Unlike SdkJobsTest, setUp leaves the device with no SSID and sets OnLineCommand's
 * context and callback directly, reusing that class's static helpers. Each test registers only the
 * accounts it needs on the Servers rule's servers.
 */
package com.welravia.wifiapp;

import static com.welravia.wifiapp.SdkJobsTest.await;
import static com.welravia.wifiapp.SdkJobsTest.callback;
import static com.welravia.wifiapp.SdkJobsTest.column;
import static com.welravia.wifiapp.SdkJobsTest.logged;
import static com.welravia.wifiapp.SdkJobsTest.portalLogin;
import static com.welravia.wifiapp.SdkJobsTest.resetSdk;
import static com.welravia.wifiapp.SdkJobsTest.startOnlineService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velmeren.iwifi.Servers;
import com.welravia.wifiapp.communiction.DistributeResult;
import com.welravia.wifiapp.communiction.LoginResponseParser;
import com.welravia.wifiapp.communiction.OnlineService;
import com.welravia.wifiapp.communiction.PublicAccountSaveTask;
import com.welravia.wifiapp.communiction.SaveLoginTask;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.PrefsStore;
import com.welravia.wifiapp.util.WifiWebServiceClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The rules the SDK's jobs rest on: reply codes, retries, the stored accounts, the records upload. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
	@Rule
	public Servers servers = new Servers();

	private Application app;
	private OnLineCommand cmd;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetSdk(app, null);
		cmd = OnLineCommand.getInstance();
		cmd.context = app;
		cmd.callback = callback(events);
	}

	/** Portal login: 50 logs in (0), 100 is a wrong password (1), a probe answering 404 means already online (5). */
	@Test
	public void portalLoginCodes() throws Exception {
		servers.portal.addAccount("d1", "dpass");
		// The wrong password leaves d1 offline; the right one logs in, and a third login, with d1
		// already online, returns 5.
		assertEquals(1, portalLogin("d1", "wrong").getResultCode());
		assertFalse(servers.portal.isOnline("d1"));
		LoginResponseParser ok = portalLogin("d1", "dpass");
		assertEquals(0, ok.getResultCode());
		assertTrue(ok.isParsed() && servers.portal.isOnline("d1"));
		assertEquals(5, portalLogin("d1", "dpass").getResultCode());
	}

	/** Heartbeat -2 (the account's time used up) and -1 (no heartbeat within the timeout): onFail, then logout. */
	@Test
	public void heartbeatCodes() throws Exception {
		// With these account settings and a start time a minute in the past, the first service's
		// heartbeat fails, giving onFail with 61167 and a cleared online flag.
		servers.platform.addAccount("d1", "dpass", 1, 0);
		WifiWebServiceClient.distributeAccount("key", 0, "", "");
		PrefsStore.setOnline(app, true);
		PrefsStore.setStartTime(app, System.currentTimeMillis() - 60000);
		ServiceController<OnlineService> first = startOnlineService();
		await(() -> shadowOf(first.get()).isStoppedBySelf());
		assertEquals(List.of("fail 61167"), events);
		assertFalse(PrefsStore.isOnline(app));
		first.destroy();

		events.clear();
		WifiWebServiceClient.distributeAccount("key", 0, "", "");
		// A zero timeout and a 10 ms sleep make the last heartbeat late by the time the second
		// service checks, which gives onFail with 61439.
		servers.platform.setHeartbeatTimeout(0);
		Thread.sleep(10);
		ServiceController<OnlineService> second = startOnlineService();
		await(() -> shadowOf(second.get()).isStoppedBySelf());
		assertEquals(List.of("fail 61439"), events);
		second.destroy();
	}

	/** Account requests: 3 attempts, then onException; portal logins of a dispatched account: rounds of 3, onFail(4097) once. */
	@Test
	public void retries() throws Exception {
		// No account is on the platform, so each request fails; the log shows a third failure but
		// no fourth, and onException then carries the dispatch error text.
		cmd.requestAccount(1, false);
		await(() -> !events.isEmpty());
		assertTrue(events.get(0), events.get(0).startsWith("exception 分发账号信息异常"));
		assertTrue(logged("第3次请求账号失败.") && !logged("第4次请求账号失败."));

		events.clear();
		servers.platform.addAccount("d1", "dpass");
		// The portal's password differs from the platform's, so each portal login of the
		// dispatched d1 fails; three rounds each store a login row with fault 3 and type 1.
		servers.portal.addAccount("d1", "other");
		cmd.requestAccount(1, false);
		await(() -> column("login", "fault").equals(List.of("3", "3", "3")));
		// Five more seconds of main-looper time show that onFail(4097) is reported just once, not
		// once per round.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of("fail 4097"), events);
		assertEquals(List.of("1", "1", "1"), column("login", "type"));
	}

	/**
	 * Public accounts are stored encrypted and read back by OnLineCommand, also on a device in neither
	 * Chinese nor English; with none stored it turns to the missing native library.
	 */
	@Test
	public void storedAccountRoundTrip() throws Exception {
		// setUp runs again after the locale change, so resetSdk rebuilds the SDK's singletons
		// under the French locale.
		Locale.setDefault(Locale.FRENCH);
		setUp();
		servers.platform.addAccount("d1", "dpass");
		servers.platform.addPublicAccount("p1", "pw1");
		DistributeResult result = new DistributeResult();
		result.setResult(WifiWebServiceClient.distributeAccount("key", 0, "", ""));
		new PublicAccountSaveTask(app, result).execute();
		// The save task stores the account from the dispatch reply in the background; the stored
		// name differing from p1 shows it is not kept as plain text.
		await(() -> column("app", "tmpname").size() == 1);
		assertNotEquals("p1", column("app", "tmpname").get(0));

		cmd.loginWithCommonAccount();
		assertEquals("p1", cmd.accountInfo.getAccount());
		assertEquals("pw1", cmd.accountInfo.getPassword());

		DbAdapter db = DbAdapter.getInstance(app).open();
		db.delete("app");
		db.close();
		// With the app table emptied, loginWithCommonAccount ends in UnsatisfiedLinkError instead
		// of returning.
		assertThrows(UnsatisfiedLinkError.class, cmd::loginWithCommonAccount);
	}

	/** A failed upload keeps the records; the next one sends them, field by field, and clears them. */
	@Test
	public void recordsUpload() throws Exception {
		AccessResultDto counts = new AccessResultDto();
		counts.setAccountId(5);
		counts.setTotal(3);
		counts.setSuccess(2);
		counts.setFault(1);
		counts.setType(0);
		SaveLoginTask task = new SaveLoginTask(app);
		task.setLoginInfo(counts);
		task.execute();
		await(() -> column("login", "id").size() == 1);
		Logger.error("kept line");

		// With the platform stopped the upload fails, the failure is logged, and both the login
		// row and the log row remain.
		servers.platform.stop();
		cmd.queryPlatform(app);
		await(() -> logged("上报日志和终端登陆信息异常"));
		assertEquals(1, column("login", "id").size());
		assertTrue(column("log", "msg").contains("kept line"));

		servers.platform.start();
		// The port is copied into ServerUrls again after start, so the SDK reaches the restarted
		// platform.
		ServerUrls.serverPort = servers.platform.getPort();
		cmd.queryPlatform(app);
		await(() -> column("login", "id").isEmpty() && column("log", "id").isEmpty());
		Map<String, String> login = servers.platform.getUploadedLogins().get(0);
		// The six uploaded fields are joined into one string so that a single assertion checks
		// them all; the MAC is the one resetSdk set.
		assertEquals("5 3 2 1 0 00:11:22:33:44:55", login.get("accountId") + " " + login.get("total") + " "
				+ login.get("success") + " " + login.get("fault") + " " + login.get("type") + " " + login.get("mac"));
		assertTrue(servers.platform.getUploadedLogs().stream()
				.anyMatch(l -> "kept line".equals(l.get("msg")) && "6".equals(l.get("level"))));
	}
}
