package com.velmeren.iwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.stub.AppServer;
import com.velmeren.iwifi.util.LoginUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.information.PortalConfig;
import com.welravia.wifiapp.stub.PlatformServer;
import com.welravia.wifiapp.stub.PortalServer;

/**
 * Starts the replacement servers on 127.0.0.1 and points the app's and the SDK's settings at them
 * (a JUnit rule: {@code @Rule public Servers servers = new Servers();}), and holds the helpers the tests share.
 */
public class Servers extends ExternalResource {
	public final AppServer app = new AppServer();
	public final PlatformServer platform = new PlatformServer();
	public final PortalServer portal = new PortalServer();

	@Override
	public void before() throws Exception {
		app.start();
		platform.start();
		portal.start();
		Configuration.prefix = app.getBase();
		UserUtil.JudgeConnectedUrl = app.getCheckUrl();
		ServerUrls.serverIp = "127.0.0.1";
		ServerUrls.serverPort = platform.getPort();
		PortalConfig.probeImageUrl = portal.getProbeUrl();
		PortalConfig.baiduUrl = portal.getBaiduUrl();
		PortalConfig.portalUrl = portal.getPortalUrl();
		PortalConfig.logoutUrl = portal.getLogoffUrl();
		PortalConfig.baiduHost = "127.0.0.1";
	}

	@Override
	public void after() {
		app.stop();
		platform.stop();
		portal.stop();
	}

	// ---------------------------------------------------------------- the login page's part

	/**
	 * Opens the login screen with the intent its caller started, and plays the page's part: fetches
	 * the page the WebView loads, submits its form, and hands the URL the server answers with to the
	 * screen's WebViewClient.
	 */
	public FujianLoginActivity logIn(Intent intent, String mobile, String password, String wireless) throws Exception {
		FujianLoginActivity login = Robolectric.buildActivity(FujianLoginActivity.class, intent).setup().get();
		WebView web = login.findViewById(R.id.login_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(Configuration.prefix + LoginUtil.loginPrefix));
		String callback = submitLoginPage(page, mobile, password, wireless);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		return login;
	}

	/** logIn on the page's default network (1), then waits until getInfo.api has filled in the user. */
	public FujianLoginActivity logIn(Intent intent, String mobile, String password) throws Exception {
		FujianLoginActivity login = logIn(intent, mobile, password, "1");
		await(() -> UserUtil.getUserInfo(login) != null && mobile.equals(UserUtil.getUserInfo(login).getMobile()));
		return login;
	}

	/** Fetches the login page, submits its form as the page would, and returns where the server sends the page. */
	static String submitLoginPage(String page, String mobile, String password, String wireless) throws Exception {
		Element form = Jsoup.parse(fetch(page), page).selectFirst("form");
		StringBuilder body = new StringBuilder();
		for (Element field : form.select("input[name], select[name]")) {
			String name = field.attr("name");
			String value = name.equals("mobile") ? mobile : name.equals("password") ? password
					: name.equals("wireless") ? wireless : field.val();
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(form.absUrl("action")).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		String callback = post.getHeaderField("Location");
		post.disconnect();
		return callback;
	}

	// ---------------------------------------------------------------- helpers

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds or 10 s pass (background HTTP answers meanwhile); whether it held. */
	static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		boolean held = cond.getAsBoolean();
		idle();
		return held;
	}

	/** waitFor, and cond must have held. */
	static void await(BooleanSupplier cond) throws InterruptedException {
		assertTrue(waitFor(cond));
	}

	/** A device without mobile data: the connectivity service knows no mobile network. */
	static void noMobileData() {
		ReflectionHelpers.<Map<Integer, NetworkInfo>>getStaticField(ShadowConnectivityManager.class, "networkTypeToNetworkInfo")
				.remove(ConnectivityManager.TYPE_MOBILE);
	}

	/** Runs the main looper for about 2 s, letting background requests answer. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(100);
		}
	}

	/** GET, or POST a form, without following redirects: the Location if there is one, else the page. */
	static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		String location = c.getHeaderField("Location");
		if (location != null) {
			return location;
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Plays the WebView's part: the page the server answers for url (or where it sends it). */
	static String fetch(String url) throws IOException {
		return fetch(url, null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The user's swipe to the left across the screen. */
	static void swipeLeft(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float y = dm.heightPixels / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dm.widthPixels * 0.9f, y, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, dm.widthPixels * (0.9f - 0.2f * i), y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dm.widthPixels * 0.1f, y, 0));
		idle();
	}

	/** LoadingActivity, then the MainTabActivity it starts (Robolectric's TabHost starts no tab activity). */
	static MainTabActivity startApp() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return Robolectric.buildActivity(MainTabActivity.class, started(MainTabActivity.class)).setup().get();
	}

	/** The last screen of type cls the app started (those started so far are taken). */
	static Intent started(Class<?> cls) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found = i;
			}
		}
		assertNotNull(cls.getSimpleName(), found);
		return found;
	}
}
