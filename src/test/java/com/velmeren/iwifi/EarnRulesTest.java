package com.velmeren.iwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.handler.LoadAsyncTask;
import com.velmeren.iwifi.handler.LoadListener;
import com.velmeren.iwifi.handler.SDCardDataHandler;
import com.velmeren.iwifi.stub.AppServer;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.UserUtil;

/** The rules the Aidou jobs rest on: award reply codes, the 6-second rule, ranged downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velmeren.iwifi") // the app's System.currentTimeMillis follows the test clock
public class EarnRulesTest {
	@Rule
	public Servers servers = new Servers();

	private final Application app = RuntimeEnvironment.getApplication();

	/** winaidou.api as WinaidouUtil reads it: 200 shows the award, 201 nothing, 404 logs out, no answer a toast. */
	@Test
	public void awardCodes() throws Exception {
		String uid = servers.app.addUser("13800000016", "pass16", 0);
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		earn.findViewById(R.id.activity_rl).performClick();
		login(shadowOf(earn).getNextStartedActivity(), "13800000016", "pass16");
		View dialog = earn.findViewById(R.id.custom_get_aidou_dialog_ll);

		assertEquals(2, stay(earn, R.id.read_rl, ReadActivity.class, 7));
		until(() -> dialog.getVisibility() == View.VISIBLE && servers.app.getAidou(uid) == 30);
		earn.findViewById(R.id.get_aidou_btn_tv).performClick();
		assertEquals(View.GONE, dialog.getVisibility());

		ShadowToast.reset();
		stay(earn, R.id.read_rl, ReadActivity.class, 7);
		until(() -> servers.app.getAidou(uid) == 30);
		Thread.sleep(500); // the 201 answer changes nothing to wait for
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, dialog.getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());

		UserInfo user = UserUtil.getUserInfo(app);
		user.setToken("stale");
		UserUtil.saveUserInfo(app, user);
		stay(earn, R.id.game_rl, GameActivity.class, 7);
		until(() -> app.getString(R.string.token_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(UserUtil.getUserInfo(app));
		assertEquals(0, UserUtil.getLoginState(app));

		earn.findViewById(R.id.activity_rl).performClick();
		login(shadowOf(earn).getNextStartedActivity(), "13800000016", "pass16");
		servers.app.stop();
		stay(earn, R.id.game_rl, GameActivity.class, 7);
		until(() -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, dialog.getVisibility());
	}

	/** Reading and playing earn a result only after more than 6 s on the page. */
	@Test
	public void sixSecondRule() {
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		assertEquals(Activity.RESULT_CANCELED, stay(earn, R.id.read_rl, ReadActivity.class, 5));
		assertEquals(EarnAidouActivity.GET_AIDOU_BY_READ_RESULT_CODE, stay(earn, R.id.read_rl, ReadActivity.class, 7));
		assertEquals(Activity.RESULT_CANCELED, stay(earn, R.id.game_rl, GameActivity.class, 5));
		assertEquals(EarnAidouActivity.GET_AIDOU_BY_GAME_RESULT_CODE, stay(earn, R.id.game_rl, GameActivity.class, 7));
	}

	/** A package comes in byte ranges (206) whole into its file; a missing one fails. */
	@Test
	public void rangedDownload() throws Exception {
		servers.app.addApp("App", "com.example.app", "desc", 20);
		String url = servers.app.getRoot() + "/files/app1.apk";
		List<String> events = new ArrayList<String>();
		LoadAsyncTask task = download(url, events);
		until(() -> events.contains("finish"));
		assertEquals(206, task.getResponseCode());
		assertEquals("load " + AppServer.PACKAGE_SIZE + "/" + AppServer.PACKAGE_SIZE, events.get(events.size() - 2));
		File file = new File(FileUtil.getStoragePath(app) + "/iwifi/" + FileUtil.getMd5Filename(url));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}

		events.clear();
		download(servers.app.getRoot() + "/files/app9.apk", events);
		until(() -> events.contains("failed"));
		assertTrue(events.toString(), !events.contains("finish"));
	}

	// ---------------------------------------------------------------- helpers

	private LoadAsyncTask download(String url, final List<String> events) {
		LoadAsyncTask task = new LoadAsyncTask();
		task.reset(app, new LoadListener() {
			public void begin(Object obj) {
				events.add("begin");
			}

			public void finish(Object obj) {
				events.add("finish");
			}

			public void load(Object obj, long current, long total) {
				events.add("load " + current + "/" + total);
			}

			public void failed(Object obj) {
				events.add("failed");
			}
		}, new SDCardDataHandler(app, FileUtil.getMd5Filename(url)), url);
		task.execute();
		return task;
	}

	/** Opens the page behind row from the Aidou tab, stays seconds, goes back, hands the result over and returns it. */
	private static int stay(Activity tab, int row, Class<? extends Activity> page, int seconds) {
		tab.findViewById(row).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(page, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		screen.findViewById(R.id.left_iv).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(tab).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return shadowOf(screen).getResultCode();
	}

	/** Plays the login page FujianLoginActivity shows: posts its form and hands the callback to its WebViewClient. */
	private void login(Intent intent, String mobile, String password) throws Exception {
		Activity login = Robolectric.buildActivity(FujianLoginActivity.class, intent).setup().get();
		WebView page = login.findViewById(R.id.login_webview);
		HttpURLConnection c = (HttpURLConnection) new URL(servers.app.getBase() + "/app/user/userlogin.jhtml").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(("source=app&stype=android&mobile=" + mobile + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location"));
		until(() -> UserUtil.getUserInfo(app) != null && mobile.equals(UserUtil.getUserInfo(app).getMobile()));
	}

	/** Runs the main looper until done holds, waiting for background requests (at most 10 s). */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
