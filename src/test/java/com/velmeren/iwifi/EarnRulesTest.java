/*
 * Drives EarnAidouActivity against the stub servers of the Servers rule to check award replies,
 * time spent on the read and game pages, and ranged package downloads. playFor opens a page from a
 * tapped row and keeps it open for the given seconds; the tests compare its return value with
 * result codes. await waits until a condition holds, and idle runs pending main-looper work. The
 * download helper turns each LoadAsyncTask listener callback into a string in a list, which the
 * test waits on and then inspects.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.EarnAidouTest.playFor;
import static com.velmeren.iwifi.Servers.await;
import static com.velmeren.iwifi.Servers.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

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
import android.view.View;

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
	/**
	 * A JUnit rule, so each test gets its own Servers; servers.app is the stub app server whose
	 * users, balances and files the tests set up and read.
	 */
	@Rule
	public Servers servers = new Servers();

	private final Application app = RuntimeEnvironment.getApplication();

	/** winaidou.api as WinaidouUtil reads it: 200 shows the award, 201 nothing, 404 logs out, no answer a toast. */
	@Test
	public void awardCodes() throws Exception {
		// The new user starts with a balance of 0, so after the first read a balance of 30 means
		// exactly one award.
		String uid = servers.app.addUser("13800000016", "pass16", 0);
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		// While logged out, tapping the activity row starts the login screen, and logIn drives
		// that screen with this user's credentials.
		earn.findViewById(R.id.activity_rl).performClick();
		servers.logIn(shadowOf(earn).getNextStartedActivity(), "13800000016", "pass16");
		View dialog = earn.findViewById(R.id.custom_get_aidou_dialog_ll);

		// Seven seconds on the read page is past the 6-second rule, so the page returns 2 and an
		// award request goes out.
		assertEquals(2, playFor(earn, R.id.read_rl, ReadActivity.class, 7));
		// The 200 reply both credits the server balance and shows the dialog, and it arrives
		// asynchronously, so the test waits for both.
		await(() -> dialog.getVisibility() == View.VISIBLE && servers.app.getAidou(uid) == 30);
		earn.findViewById(R.id.get_aidou_btn_tv).performClick();
		assertEquals(View.GONE, dialog.getVisibility());

		// Cleared so that the count below sees only toasts from the second read.
		ShadowToast.reset();
		// The same read again: the stub now answers 201, so the balance must stay at 30 with no
		// dialog and no toast.
		playFor(earn, R.id.read_rl, ReadActivity.class, 7);
		await(() -> servers.app.getAidou(uid) == 30);
		Thread.sleep(500); // the 201 answer changes nothing to wait for
		idle();
		assertEquals(View.GONE, dialog.getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());

		UserInfo user = UserUtil.getUserInfo(app);
		// A token the server does not know makes the next award request get 404, which must show
		// token_error and clear both the stored user and the login state.
		user.setToken("stale");
		UserUtil.saveUserInfo(app, user);
		playFor(earn, R.id.game_rl, GameActivity.class, 7);
		await(() -> app.getString(R.string.token_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(UserUtil.getUserInfo(app));
		assertEquals(0, UserUtil.getLoginState(app));

		// The test logs in again and stops the app server, so the award request gets no answer;
		// that must show load_error and keep the dialog hidden.
		earn.findViewById(R.id.activity_rl).performClick();
		servers.logIn(shadowOf(earn).getNextStartedActivity(), "13800000016", "pass16");
		servers.app.stop();
		playFor(earn, R.id.game_rl, GameActivity.class, 7);
		await(() -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, dialog.getVisibility());
	}

	/** Reading and playing earn a result only after more than 6 s on the page. */
	@Test
	public void sixSecondRule() {
		// No login is needed because only result codes are checked: 5 s gives RESULT_CANCELED, and
		// 7 s gives each page's own earn code.
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		assertEquals(Activity.RESULT_CANCELED, playFor(earn, R.id.read_rl, ReadActivity.class, 5));
		assertEquals(EarnAidouActivity.GET_AIDOU_BY_READ_RESULT_CODE, playFor(earn, R.id.read_rl, ReadActivity.class, 7));
		assertEquals(Activity.RESULT_CANCELED, playFor(earn, R.id.game_rl, GameActivity.class, 5));
		assertEquals(EarnAidouActivity.GET_AIDOU_BY_GAME_RESULT_CODE, playFor(earn, R.id.game_rl, GameActivity.class, 7));
	}

	/**
	 * A package comes in byte ranges (206) whole into its file; a missing one fails, and so does one
	 * whose range is refused; a name without an extension gets none.
	 */
	@Test
	public void rangedDownload() throws Exception {
		// Registers a package, which the stub serves at /files/app1.apk; app9 is never added, so
		// the second download must fail.
		servers.app.addApp("App", "com.example.app", "desc", 20);
		String url = servers.app.getRoot() + "/files/app1.apk";
		List<String> events = new ArrayList<String>();
		LoadAsyncTask task = download(url, events);
		await(() -> events.contains("finish"));
		assertEquals(206, task.getResponseCode());
		// finish is the last event, so the event before it is the final progress report, and it
		// must show the whole package size as both current and total.
		assertEquals("load " + AppServer.PACKAGE_SIZE + "/" + AppServer.PACKAGE_SIZE, events.get(events.size() - 2));
		// SDCardDataHandler was given the MD5 name of the URL under iwifi/ in the storage path,
		// and the saved bytes must equal a plain GET of the same URL.
		File file = new File(FileUtil.getStoragePath(app) + "/iwifi/" + FileUtil.getMd5Filename(url));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}

		events.clear();
		download(servers.app.getRoot() + "/files/app9.apk", events);
		await(() -> events.contains("failed"));
		assertTrue(events.toString(), !events.contains("finish"));

		// On a free local port, HEAD answers 206 with a Range header and 200 without one, both
		// promising 10 bytes with no body. Every other request gets 503, and the download must
		// still end in failed.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", ex -> {
			boolean head = "HEAD".equals(ex.getRequestMethod());
			ex.getResponseHeaders().set("Content-Length", "10");
			ex.sendResponseHeaders(!head ? 503 : ex.getRequestHeaders().containsKey("Range") ? 206 : 200, -1);
			ex.close();
		});
		refusing.start();
		events.clear();
		download("http://127.0.0.1:" + refusing.getAddress().getPort() + "/pkg.apk", events);
		await(() -> events.contains("failed"));
		refusing.stop(0);

		// An MD5 hex name is 32 characters long, so a URL whose last segment has no extension gets
		// no suffix.
		assertEquals(32, FileUtil.getMd5Filename(servers.app.getRoot() + "/files/app").length());
	}

	// ---------------------------------------------------------------- helpers

	private LoadAsyncTask download(String url, final List<String> events) {
		// Records each listener callback as a string in events, in the order the calls arrive. The
		// task is returned so the caller can read its response code.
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
}
