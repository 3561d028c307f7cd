/*
 * Drives the account screens under Robolectric against the app server of the Servers rule. Each
 * test opens a tab activity and clicks through to the login screen. servers.logIn then completes
 * that screen, and the test checks what UserUtil stored and what the screens and servers.app show.
 * State is shared through the application context that UserUtil reads and writes, and through
 * servers.app, which seeds users and reports tokens, Aidou and online status. The static helpers
 * ctx, onWifi, submit and api are imported by the other account test class.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.fetch;
import static com.velmeren.iwifi.Servers.idle;
import static com.velmeren.iwifi.Servers.settle;
import static com.velmeren.iwifi.Servers.text;
import static com.velmeren.iwifi.Servers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.LoadMoreListView;

/** The account jobs of issue 5, each from the tabs through the app's own screens, against AppServer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * JUnit builds a new test instance for each test, so every test gets its own Servers rule and
	 * servers.app, where users are seeded and server-side state is read back.
	 */
	@Rule
	public Servers servers = new Servers();

	/** Job 2: log in from the mine tab's "log in" (offline_tv), playing the login page's part. */
	@Test
	public void logIn() throws Exception {
		// Seeds an account with 120 Aidou; the returned uid is matched later against the stored
		// user and is used to read the server's current token.
		String uid = servers.app.addUser("13800000001", "secret1", 120);
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();
		mine.findViewById(R.id.offline_tv).performClick();
		// The mine tab starts the login screen for a result; request keeps that intent so the
		// result can be handed back at the end.
		ShadowActivity.IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		// Taken before the login, so the stored login time must be at or after it.
		long before = System.currentTimeMillis();
		FujianLoginActivity login = servers.logIn(request.intent, "13800000001", "secret1", "0");

		// The login stores the app server's base as the API address, marks the session logged in
		// and keeps the token the server holds for this uid.
		assertEquals(servers.app.getBase(), UserUtil.getApiUrl(ctx()));
		assertEquals(0, UserUtil.getWireless(ctx()));
		assertEquals(UserUtil.LOGIN, UserUtil.getLoginState(ctx()));
		assertTrue(UserUtil.getLoginTime(ctx()) >= before);
		assertEquals(1, UserUtil.getIWifiType(ctx()));
		assertEquals(servers.app.getToken(uid), UserUtil.getApptoken(ctx()));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		// The login screen was built apart from mine, so its result is handed back by hand; this
		// starts the refresh checked below.
		shadowOf(mine).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// getInfo.api refreshes the user, and the mine tab shows it
		TextView num = mine.findViewById(R.id.num_tv);
		// The phone number appears only once the refresh has finished, so the stored user and the
		// 120 Aidou are checked after it.
		waitFor(() -> "13800000001".equals(num.getText().toString()));
		UserInfo user = UserUtil.getUserInfo(ctx());
		assertEquals(uid, user.getId());
		assertEquals(servers.app.getToken(uid), user.getToken());
		assertEquals("120", ((TextView) mine.findViewById(R.id.my_aidou_tv)).getText().toString());
		// Once logged in, offline_tv shows the offline label, and a click on it then logs out (see
		// myPage).
		assertEquals(mine.getString(R.string.offline_label), ((TextView) mine.findViewById(R.id.offline_tv)).getText().toString());
	}

	/** Job 3: the internet tab's timer counts from loginTime, prompts at 55 minutes, logs out at an hour. */
	@Test
	public void onlineTimer() throws Exception {
		String uid = servers.app.addUser("13800000003", "secret3", 0);
		// setup runs create, start and resume, so the tab is live before the sign icon asks for
		// login.
		ActivityController<SliderMainActivity> controller = Robolectric.buildActivity(SliderMainActivity.class).setup();
		SliderMainActivity main = controller.get();
		main.findViewById(R.id.main_top_sign_iv).performClick();
		// Pausing before the login and resuming after it mirrors a return from the login screen.
		// The resume step then sees the stored login, and the timer bar is visible straight away.
		controller.pause();
		servers.logIn(shadowOf(main).getNextStartedActivity(), "13800000003", "secret3", "0");
		controller.resume();
		TextView timer = main.findViewById(R.id.timer_tv);
		assertEquals(View.VISIBLE, main.findViewById(R.id.timer_bg_ll).getVisibility());

		// Backdates loginTime by 10 min 5 s (605000 ms). The prefix "00:10:0" accepts 00:10:00 to
		// 00:10:09, which leaves a few seconds for the wait.
		UserUtil.saveLoginTime(main, System.currentTimeMillis() - (10 * 60 + 5) * 1000L);
		waitFor(() -> timer.getText().toString().startsWith("00:10:0"));
		assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("00:10:0"));

		// 55 min 5 s (3305000 ms) ago is past the 55-minute prompt; the prompt's positive button
		// should start BuyAidouActivity.
		UserUtil.saveLoginTime(main, System.currentTimeMillis() - (55 * 60 + 5) * 1000L);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.timer_prompt), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle is called so the work queued by the click runs before the started activity is read.
		idle();
		assertEquals(BuyAidouActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Exactly 3600000 ms ago reaches the hour: the app logs out on the server as well as
		// locally, and hides the timer bar.
		UserUtil.saveLoginTime(main, System.currentTimeMillis() - 3600 * 1000L);
		waitFor(() -> UserUtil.getLoginState(main) == UserUtil.LOGOUT);
		assertEquals(UserUtil.LOGOUT, UserUtil.getLoginState(main));
		assertNull(UserUtil.getUserInfo(main));
		assertFalse(servers.app.isOnline(uid));
		assertEquals(View.GONE, main.findViewById(R.id.timer_bg_ll).getVisibility());
	}

	/** Job 4: on iWiFi-Free, a probe reply with the mark keeps the login, one without it logs out locally. */
	@Test
	public void onlineProbe() throws Exception {
		// The device is put on iWiFi-Free, and probe replies are set to lack the mark, before the
		// tab is created.
		String uid = servers.app.addUser("13800000004", "secret4", 0);
		onWifi("iWiFi-Free");
		servers.app.setConnected(false);
		ActivityController<SliderMainActivity> controller = Robolectric.buildActivity(SliderMainActivity.class).setup();
		SliderMainActivity main = controller.get();
		settle();
		ListView list = main.findViewById(R.id.free_wifi_list);
		// Tapping that network's row starts the login screen with loginType LOGIN_TYPE_IWIFI.
		clickItem(list, "iWiFi-Free");
		controller.pause();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Configuration.LOGIN_TYPE_IWIFI, intent.getIntExtra("loginType", -1));
		servers.logIn(intent, "13800000004", "secret4", "0");
		controller.resume();

		// Probe replies now carry the mark, so a connectivity broadcast leaves the login in place
		// and otherWayConnectedType at -1.
		servers.app.setConnected(true);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(UserUtil.LOGIN, UserUtil.getLoginState(main));
		assertEquals(-1, Configuration.otherWayConnectedType);

		// Without the mark the logout is local only: the stored user is cleared, but the server
		// still lists the user as online.
		servers.app.setConnected(false);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> UserUtil.getLoginState(main) == UserUtil.LOGOUT);
		assertEquals(UserUtil.LOGOUT, UserUtil.getLoginState(main));
		assertNull(UserUtil.getUserInfo(main));
		assertTrue(servers.app.isOnline(uid));
	}

	/** Job 5: my page: getInfo.api refresh, the Aidou detail pages, log out and log in from offline_tv. */
	@Test
	public void myPage() throws Exception {
		// with no user stored the detail screen opens with empty labels
		assertEquals("", text(Robolectric.buildActivity(LoginSuccessActivity.class).setup().get(), R.id.my_aidou_tv));

		// Logs in through the Aidou detail row and hands back the result with no data. The tab
		// then refreshes to show 100 Aidou and the number.
		String uid = servers.app.addUser("13800000005", "secret5", 100);
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();
		mine.findViewById(R.id.aidou_detail_ll).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		FujianLoginActivity login = servers.logIn(request.intent, "13800000005", "secret5", "1");
		shadowOf(mine).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
		TextView aidou = mine.findViewById(R.id.my_aidou_tv);
		waitFor(() -> "100".equals(aidou.getText().toString()));
		assertEquals("13800000005", ((TextView) mine.findViewById(R.id.num_tv)).getText().toString());

		// seven adverts seen elsewhere: 7 records, 310 Aidou on the server
		for (int i = 1; i <= 7; i++) {
			// Each call sends the uid, its current token and recids 1 to 7 through api, and each
			// reply must carry code 200; 100 + 7 × 30 gives the 310 awaited below.
			api("/app/user/winaidou.api", "uid", uid, "token", servers.app.getToken(uid), "recid", "" + i, "action", "10", "aidou", "30");
		}
		mine.findViewById(R.id.aidou_detail_ll).performClick();
		LoginSuccessActivity detail = Robolectric.buildActivity(LoginSuccessActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		LoadMoreListView records = detail.findViewById(R.id.aidou_consume_detail_list);
		// The wait also needs at least one adapter item beyond the footer before the page sizes
		// are checked.
		waitFor(() -> "310".equals(aidou.getText().toString()) && records.getAdapter().getCount() > 1);
		assertEquals("310", aidou.getText().toString());
		assertEquals("310", ((TextView) detail.findViewById(R.id.my_aidou_tv)).getText().toString());
		// Footer views are subtracted because the adapter counts them. The first page holds 5
		// records with load-more visible, and onPageNext brings the other 2, which makes 7 with
		// load-more hidden.
		assertEquals(5, records.getAdapter().getCount() - records.getFooterViewsCount());
		assertTrue(records.isLoadMoreVisible());
		records.onPageNext();
		waitFor(() -> records.getAdapter().getCount() - records.getFooterViewsCount() == 7);
		assertEquals(7, records.getAdapter().getCount() - records.getFooterViewsCount());
		assertFalse(records.isLoadMoreVisible());
		detail.finish();

		TextView offline = mine.findViewById(R.id.offline_tv);
		// With the user logged in, offline_tv logs out on the server, its label becomes the online
		// text, the state turns LOGOUT and the Aidou block is hidden.
		offline.performClick();
		waitFor(() -> !servers.app.isOnline(uid) && mine.getString(R.string.online_label).equals(offline.getText().toString()));
		assertFalse(servers.app.isOnline(uid));
		assertEquals(mine.getString(R.string.online_label), offline.getText().toString());
		assertEquals(UserUtil.LOGOUT, UserUtil.getLoginState(mine));
		assertEquals(View.GONE, mine.findViewById(R.id.my_aidou_ll).getVisibility());
		// A second click while logged out starts FujianLoginActivity for a result.
		offline.performClick();
		assertEquals(FujianLoginActivity.class.getName(),
				shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Job 6: change password: the screen's checks, a wrong old password (406), then the change (of a password with "&" and "+") and its new token. */
	@Test
	public void changePassword() throws Exception {
		// Form encoding must escape this password: unescaped, "&" would split the field and "+"
		// would decode as a space.
		String uid = servers.app.addUser("13800000006", "se&c+ret6", 0);
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();
		mine.findViewById(R.id.password_reset_ll).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		FujianLoginActivity login = servers.logIn(request.intent, "13800000006", "se&c+ret6", "1");
		shadowOf(mine).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
		// Waits until the refreshed user has a mobile, because the change screen shows it in
		// username_tv.
		waitFor(() -> UserUtil.getUserInfo(mine).getMobile() != null);
		mine.findViewById(R.id.password_reset_ll).performClick();
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("13800000006", ((TextView) screen.findViewById(R.id.username_tv)).getText().toString());

		// "short" has 5 characters, below the 6 to 20 range. This toast and the mismatch toast are
		// read right after the click, so both checks run without waiting on the server.
		submit(screen, "se&c+ret6", "short", "short");
		assertEquals("密码的长度必须是6-20位", ShadowToast.getTextOfLatestToast());
		submit(screen, "se&c+ret6", "newpass66", "newpass67");
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password gets the server's refusal, which is shown as old_password_error,
		// and the screen stays open.
		submit(screen, "wrongold", "newpass66", "newpass66");
		waitFor(() -> screen.getString(R.string.old_password_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(screen.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// The token held before the change. A successful change makes the server issue a new
		// token, and the stored user must hold that new one.
		String oldToken = servers.app.getToken(uid);
		submit(screen, "se&c+ret6", "newpass66", "newpass66");
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
		assertNotEquals(oldToken, servers.app.getToken(uid));
		assertEquals(servers.app.getToken(uid), UserUtil.getUserInfo(screen).getToken());
	}

	/** Job 7: back twice within 3 s on the internet tab exits; away from the logged-in ChinaNet state no logout is sent. */
	@Test
	public void exit() throws Exception {
		// Logs in through the sign icon, with the same pause and resume around the login as in
		// onlineTimer.
		String uid = servers.app.addUser("13800000007", "secret7", 0);
		ActivityController<SliderMainActivity> controller = Robolectric.buildActivity(SliderMainActivity.class).setup();
		SliderMainActivity main = controller.get();
		main.findViewById(R.id.main_top_sign_iv).performClick();
		controller.pause();
		servers.logIn(shadowOf(main).getNextStartedActivity(), "13800000007", "secret7", "0");
		controller.resume();
		// A second activity is built so the test can see the exit finishing it too.
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();

		// The first back is consumed, shows the press-again toast and leaves the screen open; the
		// second, within 3 s, finishes both main and mine.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(mine.isFinishing());
		// After settle the server still lists the user online and the local state stays LOGIN, so
		// no logout request was sent.
		settle();
		assertTrue(servers.app.isOnline(uid));
		assertEquals(UserUtil.LOGIN, UserUtil.getLoginState(main));
	}

	// ------------------------------------------------------------------ helpers

	static Context ctx() {
		// The Robolectric application; the assertions pass it to UserUtil to read the stored
		// login.
		return RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi on, ssid in the scan and connected. */
	static void onWifi(String ssid) {
		// Fakes one scan result at -45 dBm, the current connection and a connected TYPE_WIFI
		// network, all with the same SSID and BSSID, so the app sees the device joined to that
		// network.
		WifiManager wifi = (WifiManager) ctx().getSystemService(Context.WIFI_SERVICE);
		ScanResult scan = new ScanResult();
		scan.SSID = ssid;
		scan.BSSID = "02:00:00:00:00:01";
		scan.level = -45;
		shadowOf(wifi).setScanResults(java.util.Collections.singletonList(scan));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(scan.BSSID);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps the list row showing ssid. */
	static void clickItem(ListView list, String ssid) {
		// Measures and lays the list out at 480 by 800 first. Each position's row is then built
		// fresh with getView and matched on its iwifi_ssid_tv_1 text. The first match is clicked
		// with its adapter id, and no match fails the test.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.iwifi_ssid_tv_1)).getText().toString().equals(ssid)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail("no row " + ssid);
	}

	/**
	 * Fills the old, new and confirm fields, then taps confirm, so the screen's checks and any
	 * request start from that click.
	 */
	static void submit(ChangePasswordActivity screen, String old, String password, String confirm) {
		((EditText) screen.findViewById(R.id.old_password_et)).setText(old);
		((EditText) screen.findViewById(R.id.new_password_et)).setText(password);
		((EditText) screen.findViewById(R.id.confirm_password_et)).setText(confirm);
		screen.findViewById(R.id.confirm_btn).performClick();
	}

	/** A call to the app server as another client of it would make. */
	static void api(String path, String... params) throws Exception {
		// Builds a form body from name/value pairs and URL-encodes only the values: ("uid", "7",
		// "aidou", "30") gives uid=7&aidou=30. An odd number of params throws at params[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// Configuration.prefix is static, so a value assigned earlier in the same run changes
		// where this call goes; the raw reply text must contain "code":200.
		String reply = fetch(Configuration.prefix + path, body.toString());
		assertTrue(reply, reply.contains("\"code\":200"));
	}
}
