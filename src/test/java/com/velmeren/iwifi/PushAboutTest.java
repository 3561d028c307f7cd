/*
 * Drives the app's push service, the around tab and the About screens inside Robolectric, against
 * the stub servers the Servers rule starts before each test. The push tests store a logged-in user
 * directly and fake the process importance, the Wi‑Fi scan and the wall clock. They then start
 * PushService and poll the notification posted under id 1, asserting its title and text. The tab
 * and About tests build each screen from the intent the previous screen started, since Robolectric
 * launches none itself, and check toasts, dialogs, loaded pages and the feedback the stub stored.
 * Static update-agent fields that a test sets are cleared after each test.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.fetch;
import static com.velmeren.iwifi.Servers.idle;
import static com.velmeren.iwifi.Servers.startApp;
import static com.velmeren.iwifi.Servers.started;
import static com.velmeren.iwifi.Servers.text;
import static com.velmeren.iwifi.Servers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.umeng.update.UmengUpdateAgent;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.stub.AppServer;
import com.velmeren.iwifi.util.UserUtil;

/**
 * Push messages, the "around" tab and the About menu (issue 8, jobs 3 to 5). The app's classes are
 * instrumented so that their System.currentTimeMillis() reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velmeren.iwifi")
public class PushAboutTest {
	/**
	 * Starts the app, platform and portal stubs before each test, points the app's and SDK's
	 * static settings at them, and stops them afterwards.
	 */
	@Rule
	public Servers servers = new Servers();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager keeps each posted notification by id, which title() and the
	 * assertions read back.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Clears the static newest-version fields that updateStatus sets, so a later test's update
	 * check does not see a leftover newer version.
	 */
	@After
	public void noNewerVersion() {
		UmengUpdateAgent.newestVersionCode = null;
		UmengUpdateAgent.newestVersionName = null;
	}

	@Test
	public void bootStartsPushServiceThatNotifiesAndFetchesMorningMessage() throws Exception {
		// Stores the session directly instead of going through the login page.
		logIn(servers.app.addUser("13800000001", "secret", 0));
		// Queues one push message on the stub with this title and text.
		servers.app.addPushMsg(null, "早安", "签到领爱豆");
		inBackground(true);
		// A single nearby network named aWiFi, which the connectivity step below relies on.
		scan("aWiFi");
		// 10:30 lies between times at which pushWindowAndBackground sees pushes posted.
		clock(10, 30);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the main looper so the boot broadcast's receivers finish before the started
		// services are read.
		idle();
		Intent service = null;
		// Drains every recorded startService intent and keeps the last one aimed at PushService;
		// any other service started on boot is ignored.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (new ComponentName(app, PushService.class).equals(i.getComponent())) {
				service = i;
			}
		}
		assertNotNull(service);
		// Robolectric does not run a started service, so it is built from the captured intent and
		// given one start command (flags 0, start id 1).
		ServiceController<PushService> push = Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
		// Null as the previous title ends the wait at the first notification that is not the
		// start-client prompt.
		assertEquals("早安", waitForPush(null));
		Notification n = shadowOf(notifications).getNotification(1);
		assertEquals("签到领爱豆", shadowOf(n).getContentText());
		assertOpensLoading(n);

		// a network change while in the background, with aWiFi nearby, on a device without mobile data
		Servers.noMobileData();
		// With mobile data removed, the connectivity broadcast must replace notification 1 with
		// the start-client prompt under the same id.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		n = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.start_client_notify), shadowOf(n).getContentText());
		assertOpensLoading(n);
		// Destroys the service so it does not outlive the test.
		push.destroy();
	}

	@Test
	public void pushWindowAndBackground() throws Exception {
		logIn(servers.app.addUser("13800000002", "secret", 0));
		// Three queued messages; the ticks below show which one each start posts.
		servers.app.addPushMsg(null, "m1", "");
		servers.app.addPushMsg(null, "m2", "");
		servers.app.addPushMsg(null, "m3", "");
		// An empty scan.
		scan();
		inBackground(true);
		// Each tick starts a fresh service at the given time; at 9:59 in the background nothing is
		// posted, so the wait runs out and null comes back.
		assertNull(tick(9, 59));
		inBackground(false);
		// At 10:00 in the foreground nothing is posted either.
		assertNull(tick(10, 0));
		inBackground(true);
		// In the background at 10:01 the first message appears.
		assertEquals("m1", tick(10, 1));
		// At 11:14 the title moves on to m2.
		assertEquals("m2", tick(11, 14));
		// At 11:15 the wait times out on the unchanged title and returns it, so the test expects
		// no third message to replace m2 there.
		assertEquals("m2", tick(11, 15));
	}

	@Test
	public void aroundTabShowsPageAndRefreshesWhenChosen() throws Exception {
		// Robolectric's TabHost starts no tab activity, so SideActivity is built from the around
		// tab's content intent.
		TabHost host = startApp().getTabHost();
		SideActivity side = Robolectric.buildActivity(SideActivity.class,
				shadowOf(shadowOf(host).getSpecByTag("around")).getContentAsIntent()).setup().get();
		host.setCurrentTabByTag("around");
		WebView page = (WebView) side.findViewById(R.id.side_wv);
		// fetch plays the WebView and reads the stub's page; before login it shows the
		// not-logged-in text.
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("<h3>周边</h3><p>未登录</p>"));

		logIn(servers.app.addUser("13800000003", "secret", 7));
		// Leaving the tab and choosing it again must reload the page, which now carries the user's
		// mobile and a balance of 7.
		host.setCurrentTabByTag("mine");
		host.setCurrentTabByTag("around");
		assertTrue(fetch(shadowOf(page).getLastLoadedUrl()).contains("13800000003 当前爱豆 7"));
	}

	@Test
	public void aboutMenu() throws Exception {
		MainTabActivity tabs = startApp();
		// The mine tab's activity, built from its spec intent as in the around test.
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class,
				shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("mine")).getContentAsIntent()).setup().get();
		// started() takes every activity started so far and keeps the last one of the wanted
		// class, so each click is read right after it.
		mine.findViewById(R.id.about_ll).performClick();
		AboutSwifiMainActivity about = Robolectric.buildActivity(AboutSwifiMainActivity.class,
				started(AboutSwifiMainActivity.class)).setup().get();

		about.findViewById(R.id.force_update_ll).performClick();
		// With no newest version set, the update check shows the up-to-date toast.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.product_introduction_ll).performClick();
		AboutActivity intro = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
		assertEquals(app.getString(R.string.about_desc), text(intro, R.id.about_desc_tv));

		about.findViewById(R.id.tutorial_ll).performClick();
		// The tutorial is only checked for its enter extra, not opened.
		assertEquals(TutorialActivity.OTHER_ENTER_TYPE, started(TutorialActivity.class).getIntExtra("enter", -1));

		about.findViewById(R.id.common_problem_ll).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(HelpActivity.class)).setup().get();
		assertEquals(app.getString(R.string.help_content), text(help, R.id.help_tv));

		about.findViewById(R.id.feedback_suggest_ll).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started(FeedbackActivity.class)).setup().get();
		// Submitting with both fields empty is refused with a toast.
		feedback.findViewById(R.id.commit_btn).performClick();
		assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("连不上 ChinaNet & 4G=0%");
		((EditText) feedback.findViewById(R.id.e_mail_et)).setText("me@example.com");
		// The content holds a space, &, = and %, which must pass form encoding and reach the stub
		// unchanged.
		feedback.findViewById(R.id.commit_btn).performClick();
		// Waits until the screen finishes itself, after which the success toast is expected.
		waitFor(feedback::isFinishing);
		assertEquals(app.getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		// Exactly one feedback record is stored by the stub, with this content and email.
		assertEquals(Arrays.asList(new AppServer.Feedback(null, 1, "连不上 ChinaNet & 4G=0%", "me@example.com")),
				servers.app.listFeedback());

		about.findViewById(R.id.weixin_ll).performClick();
		// Tapping the account row copies the name iWiFi to the clipboard and starts
		// WeixinActivity.
		assertEquals("iWiFi", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		WeixinActivity weixin = Robolectric.buildActivity(WeixinActivity.class, started(WeixinActivity.class)).setup().get();
		assertTrue(fetch(shadowOf((WebView) weixin.findViewById(R.id.weixin_wv)).getLastLoadedUrl()).contains("<h3>微信</h3>"));
		weixin.findViewById(R.id.right_tv).performClick();
		// With no client package installed, the right button only shows a toast.
		assertEquals("微信客户端未安装", ShadowToast.getTextOfLatestToast());
		installWeixin();
		weixin.findViewById(R.id.right_tv).performClick();
		// Once the package is installed, the same button starts an activity of that package.
		assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void updateStatus() throws Exception {
		// Built on its own with no intent.
		AboutSwifiMainActivity about = Robolectric.buildActivity(AboutSwifiMainActivity.class).setup().get();
		UmengUpdateAgent.newestVersionCode = 3; // the installed version
		// A newest code equal to the installed one gives the toast and no dialog.
		about.findViewById(R.id.force_update_ll).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		UmengUpdateAgent.newestVersionCode = 4;
		UmengUpdateAgent.newestVersionName = "1.3";
		// A higher code shows a dialog whose message is the newest version name.
		about.findViewById(R.id.force_update_ll).performClick();
		assertEquals("1.3", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	// ---------------------------------------------------------------- device and store

	private void logIn(String uid) {
		// Writes the user id, its stub token, the stub's API base and the login state straight
		// into the app's storage, the state the login flow would leave.
		UserInfo user = new UserInfo();
		user.setId(uid);
		user.setToken(servers.app.getToken(uid));
		UserUtil.saveUserInfo(app, user);
		UserUtil.saveApiUrl(app, servers.app.getBase());
		UserUtil.saveLoginState(app, UserUtil.LOGIN);
	}

	private void inBackground(boolean background) {
		// One process with the app's package name and pid 1; cached importance stands for the
		// background and foreground for the app on screen. setProcesses replaces the list, so each
		// call overrides the one before.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
	}

	/**
	 * Replaces the Wi‑Fi scan results with one entry per name at level -60; with no names the list
	 * is empty.
	 */
	private void scan(String... ssids) {
		ScanResult[] results = new ScanResult[ssids.length];
		for (int i = 0; i < ssids.length; i++) {
			results[i] = new ScanResult();
			results[i].SSID = ssids[i];
			results[i].level = -60;
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
	}

	/** Moves Robolectric's clock forward to today's h:m. */
	private static void clock(int hour, int minute) {
		// Today's date in the default zone with hour, minute and second set; milliseconds keep
		// their current value, so clock(10, 30) yields 10:30:00 plus that fraction.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
	}

	/** Starts the service at h:m; the title of the push message its timer posts, or null. */
	private String tick(int hour, int minute) throws Exception {
		clock(hour, minute);
		// The title before the start, so a notification still showing from an earlier tick is not
		// taken for a new push.
		String before = title();
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		String after = waitForPush(before);
		// Each tick uses and destroys its own service instance.
		push.destroy();
		return after;
	}

	private String waitForPush(String before) throws Exception {
		// Polls up to 50 times, 20 ms apart (about 1 s), running the main looper each time, while
		// there is no notification, the title is unchanged, or it is the start-client title.
		// Afterwards it returns the current title as it is, which may be null or the old title.
		for (int i = 0; i < 50 && (title() == null || title().equals(before)
				|| title().equals(app.getString(R.string.start_client_notify_title))); i++) {
			idle();
			Thread.sleep(20);
		}
		return title();
	}

	private String title() {
		// Push messages and the start-client prompt share id 1, so this reads whichever was posted
		// last.
		Notification n = shadowOf(notifications).getNotification(1);
		return n == null ? null : shadowOf(n).getContentTitle().toString();
	}

	private static void assertOpensLoading(Notification n) {
		// The saved intent of the notification's content PendingIntent must target
		// LoadingActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
	}

	private void installWeixin() {
		// Registers the client's package and a launcher activity with a MAIN/LAUNCHER filter, so a
		// launch lookup for that package resolves.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}
}
