package com.velmeren.iwifi;

import static com.velmeren.iwifi.AccountJobsTest.api;
import static com.velmeren.iwifi.AccountJobsTest.ctx;
import static com.velmeren.iwifi.AccountJobsTest.onWifi;
import static com.velmeren.iwifi.AccountJobsTest.submit;
import static com.velmeren.iwifi.Servers.settle;
import static com.velmeren.iwifi.Servers.submitLoginPage;
import static com.velmeren.iwifi.Servers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.util.LoginUtil;
import com.velmeren.iwifi.util.UserUtil;

/** The rules the account jobs rest on: reply codes as UserUtil and LoginUtil read them, ChinaNet, the token. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@Rule
	public Servers servers = new Servers();

	/** A reply the app server could give but its replacement has no case for: every path answers it. */
	private volatile String reply;

	/**
	 * ChinaNet login: the flag code goes to online.api and on to the SDK, whose key check refuses the
	 * placeholder key; the user sees that and the screen stays. After three forced offlines today,
	 * online.api stops the login before the SDK.
	 */
	@Test
	public void chinaNetLogin() throws Exception {
		servers.app.addUser("13900000001", "secret1", 0);
		onWifi("ChinaNet");
		SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
		main.findViewById(R.id.chinanet_rl).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Configuration.LOGIN_TYPE_CHINANET, intent.getIntExtra("loginType", -1));
		FujianLoginActivity login = servers.logIn(intent, "13900000001", "secret1", "2");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("APP_KEY"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("APP_KEY"));
		assertFalse(login.isFinishing());
		assertEquals(UserUtil.LOGOUT, UserUtil.getLoginState(login));
		assertEquals(UserUtil.WIRELESS_CHINANET, UserUtil.getWireless(login));
		assertEquals(servers.app.getBase(), UserUtil.getApiUrl(login));
		assertFalse(LoginUtil.getAflagcode(login).isEmpty());
		login.finish();

		// three sessions of this device ended by the hotspot today
		String device = String.valueOf(Configuration.getDeviceId(ctx()));
		for (int i = 0; i < 3; i++) {
			api("/app/chinanet/online.api", "mac", Configuration.getMac(ctx()), "aflagcode", "other" + i, "deviceid", device);
			api("/app/chinanet/offline.api", "type", "1", "aflagcode", "other" + i);
		}
		ShadowToast.reset();
		main.findViewById(R.id.chinanet_rl).performClick();
		login = servers.logIn(shadowOf(main).getNextStartedActivity(), "13900000001", "secret1", "2");
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.uofflinetimes_prompt)));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.uofflinetimes_prompt)));
		assertEquals(3, LoginUtil.getUofflinetimes(login));
		settle();
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("APP_KEY"));
	}

	/** Reply codes: 404 (a stale token), 400, 500 and others, as UserUtil and LoginUtil read them. */
	@Test
	public void replyCodes() throws Exception {
		servers.app.addUser("13900000002", "secret2", 0);
		servers.logIn(new Intent(ctx(), FujianLoginActivity.class), "13900000002", "secret2", "1");
		waitFor(() -> UserUtil.getUserInfo(ctx()).getMobile() != null);
		// the account logs in on another device: the saved token is stale
		submitLoginPage(servers.app.getLoginUrl(), "13900000002", "secret2", "1");

		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();
		String tokenError = mine.getString(R.string.token_error);
		waitFor(() -> tokenError.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tokenError, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		mine.findViewById(R.id.offline_tv).performClick();
		waitFor(() -> tokenError.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tokenError, ShadowToast.getTextOfLatestToast());
		assertEquals(UserUtil.LOGIN, UserUtil.getLoginState(mine));

		// LoginUtil.offline without a stored flag code: 400
		ShadowToast.reset();
		LoginUtil.offline(mine, 1);
		waitFor(() -> mine.getString(R.string.param_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(mine.getString(R.string.param_error), ShadowToast.getTextOfLatestToast());

		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		other.start();
		try {
			UserUtil.saveApiUrl(mine, "http://127.0.0.1:" + other.getAddress().getPort() + "/wifiPortal");
			String[][] cases = { { "400", mine.getString(R.string.param_error) },
					{ "500", mine.getString(R.string.system_error) }, { "403", "账号已冻结" } };
			for (String[] c : cases) {
				ShadowToast.reset();
				reply = "{\"code\":" + c[0] + ",\"message\":\"账号已冻结\",\"data\":null}";
				UserUtil.getUserInfoFromNetwork(mine, "1", "t", UserUtil.UPDATE_USER_INFO_TYPE, null);
				waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			}
			// online.api 404: the token error clears the local login
			Configuration.prefix = "http://127.0.0.1:" + other.getAddress().getPort() + "/wifiPortal";
			reply = "{\"code\":404,\"message\":\"token错误\",\"data\":null}";
			ShadowToast.reset();
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			LoginUtil.online(screen, "flag");
			waitFor(() -> ShadowToast.showedToast(tokenError));
			assertTrue(ShadowToast.showedToast(tokenError));
			assertEquals(UserUtil.LOGOUT, UserUtil.getLoginState(screen));
			assertNull(UserUtil.getUserInfo(screen));
		} finally {
			other.stop(0);
		}
	}

	/** After a password change the saved token is the one later calls send; a stale token there logs out locally. */
	@Test
	public void passwordChangeToken() throws Exception {
		String uid = servers.app.addUser("13900000003", "secret3", 0);
		servers.logIn(new Intent(ctx(), FujianLoginActivity.class), "13900000003", "secret3", "1");
		waitFor(() -> UserUtil.getUserInfo(ctx()).getMobile() != null);
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		submit(screen, "secret3", "newpass33", "newpass33");
		waitFor(screen::isFinishing);
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();
		mine.findViewById(R.id.offline_tv).performClick();
		waitFor(() -> !servers.app.isOnline(uid));
		assertFalse(servers.app.isOnline(uid));
		assertEquals(UserUtil.LOGOUT, UserUtil.getLoginState(mine));

		servers.logIn(new Intent(ctx(), FujianLoginActivity.class), "13900000003", "newpass33", "1");
		waitFor(() -> UserUtil.getUserInfo(ctx()).getMobile() != null);
		submitLoginPage(servers.app.getLoginUrl(), "13900000003", "newpass33", "1");
		screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		submit(screen, "newpass33", "newpass34", "newpass34");
		waitFor(() -> UserUtil.getLoginState(ctx()) == UserUtil.LOGOUT);
		assertEquals(screen.getString(R.string.token_error), ShadowToast.getTextOfLatestToast());
		assertNull(UserUtil.getUserInfo(screen));
	}
}
