package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.await;
import static com.velmeren.iwifi.Servers.fetch;
import static com.velmeren.iwifi.Servers.idle;
import static com.velmeren.iwifi.Servers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.qihoo.gamead.QihooIntegralInfo;
import com.velmeren.iwifi.adapter.SeeAdvertListAdapter;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.stub.AppServer;
import com.velmeren.iwifi.util.FileUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.LoadMoreListView;

/** Earning Aidou (issue 6): one test a job, from the app's screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velmeren.iwifi") // the app's System.currentTimeMillis follows the test clock
public class EarnAidouTest {
	@Rule
	public Servers servers = new Servers();

	private static final String MOBILE = "13800000006", PASSWORD = "pass66";
	private final Application app = RuntimeEnvironment.getApplication();
	private String uid;

	@Before
	public void addUser() {
		uid = servers.app.addUser(MOBILE, PASSWORD, 0);
	}

	/** Job 1: the sign icon on the internet tab asks for login, then signs; DoTaskView then meets 505. */
	@Test
	public void dailySignIn() throws Exception {
		SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
		main.findViewById(R.id.main_top_sign_iv).performClick();
		login(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.main_top_sign_iv).performClick();
		await(() -> servers.app.getAidou(uid) == 5 && user().getAidou() == 5);
		assertEquals(View.VISIBLE, main.findViewById(R.id.custom_sign_dialog_ll).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sign_ll).getVisibility());
		assertEquals("5", text(main, R.id.sign_today_aidou_tv));
		assertEquals("10", text(main, R.id.sign_tomorrow_aidou_tv));
		main.findViewById(R.id.sign_btn_tv).performClick();

		main.findViewById(R.id.main_top_sign_iv).performClick();
		await(() -> main.findViewById(R.id.already_sign_ll).getVisibility() == View.VISIBLE);

		AidouSquareActivity square = Robolectric.buildActivity(AidouSquareActivity.class).setup().get();
		await(() -> square.findViewById(R.id.today_already_qiandao_ll).getVisibility() == View.VISIBLE);
		square.findViewById(R.id.today_qiandao_btn).performClick();
		await(() -> app.getString(R.string.already_qiandao_prompt).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, servers.app.getAidou(uid));
	}

	/**
	 * Job 2: logged out, a read of more than 6 s brings the "receive" dialog, which leads to login and
	 * the read award (action 12); logged in, a game of more than 6 s is awarded at once (action 13).
	 */
	@Test
	public void readAndGames() throws Exception {
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		playFor(earn, R.id.read_rl, ReadActivity.class, 7);
		assertEquals(View.VISIBLE, earn.findViewById(R.id.custom_get_aidou_dialog_ll).getVisibility());
		assertEquals(app.getString(R.string.get_aidou_receive_btn), text(earn, R.id.get_aidou_btn_tv));
		earn.findViewById(R.id.get_aidou_btn_tv).performClick();
		login(shadowOf(earn).getNextStartedActivity());
		await(() -> servers.app.getAidou(uid) == 30);

		playFor(earn, R.id.game_rl, GameActivity.class, 7);
		await(() -> servers.app.getAidou(uid) == 60 && earn.findViewById(R.id.custom_get_aidou_dialog_ll).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.get_aidou_ok_btn), text(earn, R.id.get_aidou_btn_tv));
	}

	/**
	 * Job 3: each app channel of the share screen returns to the Aidou tab, which claims the share
	 * once a day. (The SMS row needs SmsManager.divideMessage, which Robolectric's SDK 35 refuses.)
	 */
	@Test
	public void share() throws Exception {
		for (String pkg : new String[] { "com.tencent.mm", "com.sina.weibo", "com.tencent.WBlog" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		earn.findViewById(R.id.activity_rl).performClick();
		login(shadowOf(earn).getNextStartedActivity());

		int[] rows = { R.id.share_weixin_ll, R.id.share_weixin_circle_ll, R.id.share_sina_wb_ll, R.id.share_tenent_wb_ll };
		String[] channels = { "weixin", "friends", "weibo", "qq" };
		for (int i = 0; i < rows.length; i++) {
			ShadowToast.reset(); // the refusal below is this share's, not the last one's
			Activity share = open(earn, R.id.share_rl, ShareActivity.class);
			share.findViewById(rows[i]).performClick();
			Intent sent = shadowOf(share).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(app.getString(R.string.ap_share_content), sent.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(channels[i], shadowOf(share).getResultIntent().getStringExtra("channel"));
			back(earn, share);
			if (i == 0) {
				await(() -> servers.app.getAidou(uid) == 30 && earn.findViewById(R.id.custom_get_aidou_dialog_ll).getVisibility() == View.VISIBLE);
				earn.findViewById(R.id.get_aidou_btn_tv).performClick();
			} else {
				await(() -> "今天已经领取过分享奖励".equals(ShadowToast.getTextOfLatestToast()));
			}
		}

		assertEquals(30, servers.app.getAidou(uid));
	}

	/**
	 * Job 4: the recommended apps, two pages; a package downloaded with its progress notification,
	 * counted by download.api and installed, also from the notification through DownloadReceiver;
	 * the offer walls, and a Qihoo credit to winscore.api.
	 */
	@Test
	public void apps() throws Exception {
		for (int i = 1; i <= 12; i++) {
			servers.app.addApp("App" + i, "com.example.app" + i, "desc", 20);
		}
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		Activity apps = open(earn, R.id.app_rl, AppActivity.class);
		apps.findViewById(R.id.app_hot_ll).performClick();
		login(shadowOf(apps).getNextStartedActivity());
		AppRecommendListActivity list = (AppRecommendListActivity) open(apps, R.id.app_hot_ll, AppRecommendListActivity.class);
		await(() -> list.getAdapter().getCount() == 10);
		LoadMoreListView listView = list.findViewById(R.id.app_recommend_list);
		pullAfterAFailedPage(listView);
		await(() -> list.getAdapter().getCount() == 12);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress = null;
		list.getAdapter().getView(0, null, listView).findViewById(R.id.download_btn).performClick();
		for (int i = 0; i < 200 && servers.app.getAidou(uid) < 20; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(50);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			Notification n = shadowOf(nm).getNotification(R.string.app_download_notify_id);
			progress = n != null && n.contentView != null ? n : progress;
		}
		await(() -> user().getAidou() == 20);
		Intent install = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(AppServer.PACKAGE_SIZE, new File(install.getData().getPath()).length());
		assertNotNull(progress);
		progress.contentIntent.send();
		idle();
		assertEquals(install.getData(), shadowOf(list).getNextStartedActivity().getData());

		apps.findViewById(R.id.app_360_ll).performClick();
		apps.findViewById(R.id.app_domo_ll).performClick();
		assertNull(shadowOf(apps).getNextStartedActivity());
		app.sendBroadcast(new Intent(QihooIntegralInfo.ACTION_INTEGRAL).putExtra("type", 2)
				.putExtra("packname", "com.example.game").putExtra("credit", "15爱豆"));
		await(() -> servers.app.getAidou(uid) == 35);
	}

	/** Job 5: the activities page for a logged-in user. */
	@Test
	public void activities() throws Exception {
		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		earn.findViewById(R.id.activity_rl).performClick();
		login(shadowOf(earn).getNextStartedActivity());
		ShadowLog.clear();
		Activity action = open(earn, R.id.activity_rl, ActionActivity.class);
		String url = shadowOf((WebView) action.findViewById(R.id.activity_wv)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(servers.app.getBase() + "/app/sys/activity.jhtml?uid=" + uid));
		assertTrue(fetch(url).contains(MOBILE));

		// Once logged in, neither the page logs of the activities screen nor the reading screen's log
		// carry the token.
		WebView web = action.findViewById(R.id.activity_wv);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		open(earn, R.id.read_rl, ReadActivity.class);
		String token = servers.app.getToken(uid);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
	}

	/**
	 * Job 6: the header adverts of the internet and Aidou tabs are fetched and their pictures cached;
	 * a click on the Aidou tab's advert is counted and, once the advert has shown, awarded.
	 */
	@Test
	public void adverts() throws Exception {
		long mainAd = servers.app.addAdvert("Main", 1);
		long earnAd = servers.app.addAdvert("Earn", 2);
		SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
		main.refreshHead(); // as MainTabActivity does when the internet tab shows
		ImageView mainAdvert = main.findViewById(R.id.advert_iv);
		await(() -> shows(mainAdvert) && FileUtil.isExistedByUrl(app, picurl(mainAd)));

		EarnAidouActivity earn = Robolectric.buildActivity(EarnAidouActivity.class).setup().get();
		ImageView earnAdvert = earn.findViewById(R.id.advert_iv);
		await(() -> shows(earnAdvert) && FileUtil.isExistedByUrl(app, picurl(earnAd)));
		earn.findViewById(R.id.activity_rl).performClick();
		login(shadowOf(earn).getNextStartedActivity());

		while (shadowOf(earn).getNextStartedActivityForResult() != null) {
			// drops the screens started before the advert
		}
		Activity show = open(earn, R.id.advert_iv, AdvertShowActivity.class);
		assertTrue(shadowOf(earn).getNextStartedActivityForResult().requestCode >= 0);
		await(() -> servers.app.getAdClicks(earnAd) == 1);
		WebView page = show.findViewById(R.id.ganged_advert_wv);
		assertEquals(picurl(earnAd), shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, picurl(earnAd));
		show.findViewById(R.id.left_iv).performClick();
		back(earn, show);
		await(() -> servers.app.getAidou(uid) == 30);
		assertEquals("30", text(earn, R.id.get_aidou_tv));
	}

	/**
	 * Job 7: the Aidou square. Logged out, the sign button asks for login and the task page then
	 * signs and shares; the adverts come in pages and open; the apps list.
	 */
	@Test
	public void aidouSquare() throws Exception {
		for (int i = 1; i <= 8; i++) {
			servers.app.addAdvert("Ad" + i, 3);
		}
		for (int i = 1; i <= 11; i++) {
			servers.app.addApp("App" + i, "com.example.app" + i, "desc", 20);
		}
		SliderAidouSquareActivity slider = Robolectric.buildActivity(SliderAidouSquareActivity.class).setup().get();
		assertEquals(View.INVISIBLE, slider.findViewById(R.id.today_qiandao_earn_aidou_num_tv).getVisibility());
		slider.findViewById(R.id.today_qiandao_btn).performClick();
		Intent intent = shadowOf(slider).getNextStartedActivityForResult().intent;
		login(intent);
		shadowOf(slider).receiveResult(intent, Activity.RESULT_OK, null);
		await(() -> "10".equals(text(slider, R.id.tomorrow_qiandao_earn_aidou_num_tv)));
		assertEquals("5", text(slider, R.id.today_qiandao_earn_aidou_num_tv));
		slider.findViewById(R.id.today_qiandao_btn).performClick();
		await(() -> slider.findViewById(R.id.today_already_qiandao_ll).getVisibility() == View.VISIBLE && user().getAidou() == 5);
		open(slider, R.id.share_earn_30_aidou_btn, ShareActivity.class);

		AidouSquareActivity square = Robolectric.buildActivity(AidouSquareActivity.class).setup().get();
		square.findViewById(R.id.see_advert_btn).performClick();
		ListView adverts = square.findViewById(R.id.see_advert_list);
		SeeAdvertListAdapter page = (SeeAdvertListAdapter) ((HeaderViewListAdapter) adverts.getAdapter()).getWrappedAdapter();
		await(() -> page.getAdvertList().size() == 6);
		((LoadMoreListView) adverts).onPageNext();
		await(() -> page.getAdvertList().size() == 8);
		page.getView(3, null, adverts).findViewById(R.id.see_advert_rl_2).performClick();
		Intent show = shadowOf(square).getNextStartedActivity();
		assertEquals(AdvertShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("Ad8", ((AdvertInfo) show.getSerializableExtra("advert")).getTitle());

		square.findViewById(R.id.download_app_btn).performClick();
		await(() -> square.getDownloadApp().getAdapter().getCount() == 10);
		pullAfterAFailedPage(square.findViewById(R.id.app_recommend_list));
		await(() -> square.getDownloadApp().getAdapter().getCount() == 11);
	}

	// ---------------------------------------------------------------- helpers

	/** A next page that fails to load (nothing answers at the API address), then the next pull, which asks for it again. */
	private void pullAfterAFailedPage(LoadMoreListView list) throws Exception {
		String api = UserUtil.getApiUrl(app);
		UserUtil.saveApiUrl(app, "http://127.0.0.1:9");
		list.onPageNext();
		await(() -> app.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
		UserUtil.saveApiUrl(app, api);
		list.onPageNext();
	}

	private String picurl(long adid) {
		return servers.app.getRoot() + "/files/ad" + adid + ".png";
	}

	/** The image view shows a downloaded advert picture (64 x 32), not the default one. */
	private static boolean shows(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64;
	}

	/** Clicks row on from and opens the screen it starts. */
	private static Activity open(Activity from, int row, Class<? extends Activity> screen) {
		from.findViewById(row).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the result of the finished screen back to from, which started it for a result. */
	private static void back(Activity from, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the page behind row from the Aidou tab, stays seconds on it, goes back with its back icon and returns its result. */
	static int playFor(Activity tab, int row, Class<? extends Activity> page, int seconds) {
		Activity screen = open(tab, row, page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		screen.findViewById(R.id.left_iv).performClick();
		back(tab, screen);
		return shadowOf(screen).getResultCode();
	}

	/** Plays the login page FujianLoginActivity shows, as MOBILE. */
	private void login(Intent intent) throws Exception {
		assertEquals(FujianLoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(servers.logIn(intent, MOBILE, PASSWORD).isFinishing());
	}

	private UserInfo user() {
		return UserUtil.getUserInfo(app);
	}
}
