/*
 * Walks the buy and exchange flows from the main screen's top icons. The first tap while logged
 * out starts the login screen, which the Servers rule fills in against the stub, and the second
 * tap opens the flow. Each next screen is built from the intent the previous one started, and
 * results from screens started for a result are relayed by hand with receiveResult. Once the app's
 * labels settle, the stub's balances and connection times are checked against them.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.await;
import static com.velmeren.iwifi.Servers.fetch;
import static com.velmeren.iwifi.Servers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.velmeren.iwifi.stub.AppServer;
import com.velmeren.iwifi.widget.LoadMoreListView;

/** Spending Aidou from the internet tab's buy and exchange icons, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SpendAidouTest {
	/**
	 * Starts and stops the stub servers around each test.
	 */
	@Rule public Servers servers = new Servers();

	@Test
	public void buyAidouForMeIsCreditedOncePaid() throws Exception {
		// A user with a balance of 50, which the final 270 builds on.
		String uid = servers.app.addUser("13800000001", "pw1", 50);
		// Ten goods added before the one that will be chosen.
		for (int i = 1; i <= 10; i++) {
			servers.app.addGoods("1", 10, 0);
		}
		// The eleventh goods, whose id the pay intent must carry; its 200 and 20 make up the
		// credit checked at the end.
		long gid = servers.app.addGoods("10", 200, 20);
		// The person-center screen is built up front so its balance label can be watched after
		// payment.
		SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
		SliderPersonCenterActivity mine = Robolectric.buildActivity(SliderPersonCenterActivity.class).setup().get();
		// Logged out, this tap starts the login screen, whose intent servers.logIn completes.
		main.findViewById(R.id.main_top_buy_iv).performClick();
		servers.logIn(shadowOf(main).getNextStartedActivity(), "13800000001", "pw1");
		main.findViewById(R.id.main_top_buy_iv).performClick();
		// Logged in, the same tap starts the buy screen.
		BuyAidouActivity buy = start(BuyAidouActivity.class, shadowOf(main).getNextStartedActivity());

		// goods: page 1, then page 2 holds the chosen one
		buy.findViewById(R.id.i_want_buy_ll).performClick();
		Intent toGoods = shadowOf(buy).getNextStartedActivityForResult().intent;
		GoodListActivity goods = start(GoodListActivity.class, toGoods);
		LoadMoreListView list = goods.findViewById(R.id.good_list);
		// Waits for the first page from the stub before asking for the next.
		await(() -> list.getAdapter().getCount() == 11);
		// Loading the next page raises the count by one.
		list.onPageNext();
		await(() -> list.getAdapter().getCount() == 12);
		// Robolectric's ListView has no child views until populated, and getChildAt needs them.
		shadowOf((ListView) list).populateItems();
		// chosen, another chosen, then the first again
		list.getChildAt(10).performClick();
		list.getChildAt(0).performClick();
		list.getChildAt(10).performClick();
		goods.findViewById(R.id.ok_btn).performClick();
		// Robolectric does not deliver activity results, so the goods screen's result is handed to
		// the buy screen here.
		shadowOf(buy).receiveResult(toGoods, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
		// The extra award shown is the chosen goods' 20.
		assertEquals("20" + buy.getString(R.string.aidou_num_suffix), text(buy, R.id.extra_award_tv));

		// for me
		buy.findViewById(R.id.give_who_add_rl).performClick();
		Intent toWho = shadowOf(buy).getNextStartedActivityForResult().intent;
		GiveWhoAddAidouActivity who = start(GiveWhoAddAidouActivity.class, toWho);
		// Confirming with no other mobile entered means the purchase is for the logged-in user.
		who.findViewById(R.id.ok_btn).performClick();
		shadowOf(buy).receiveResult(toWho, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());

		buy.findViewById(R.id.confirm_buy_btn).performClick();
		Intent toPay = shadowOf(buy).getNextStartedActivity();
		assertEquals(gid, toPay.getLongExtra("gid", -1));
		// Buying for oneself sends no other mobile.
		assertNull(toPay.getStringExtra("othermobile"));
		AlipayActivity pay = start(AlipayActivity.class, toPay);

		// the page: its pay link, paid by the test, answers with the callback
		WebView web = pay.findViewById(R.id.bug_aidou_wv);
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		// Pulls the href of the element with id pay from the page and unescapes &amp; so the link
		// can be requested as is.
		String payLink = page.replaceAll("(?s).*id=\"pay\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Hands the link to the WebViewClient as if the page had been tapped.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payLink);
		// Marks the only order paid on the stub, standing in for the payer.
		assertTrue(servers.app.markPaid(servers.app.listOrders().get(0).id()));
		// fetch returns the Location the stub answers with, which must be the app's callback.
		String callback = fetch(shadowOf(web).getLastLoadedUrl());
		assertTrue(callback.startsWith(AppServer.CALLBACK_PREFIX));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);

		// 50 + 200 + 20 = 270, shown in the label and held by the stub.
		await(() -> "270".equals(text(mine, R.id.my_aidou_tv)));
		assertEquals(270, servers.app.getAidou(uid));
	}

	@Test
	public void exchangeAidouGrabsACardAndExchangesTimes() throws Exception {
		// A balance of 250.
		String uid = servers.app.addUser("13800000002", "pw2", 250);
		SliderMainActivity main = Robolectric.buildActivity(SliderMainActivity.class).setup().get();
		main.findViewById(R.id.main_top_exchange_iv).performClick();
		servers.logIn(shadowOf(main).getNextStartedActivity(), "13800000002", "pw2");
		main.findViewById(R.id.main_top_exchange_iv).performClick();
		ExchangeAidouActivity ex = start(ExchangeAidouActivity.class, shadowOf(main).getNextStartedActivity());
		// The label first shows the balance read from the stub.
		await(() -> "250".equals(text(ex, R.id.my_aidou_tv)));

		// Grabbing a card raises the available times to 1.
		ex.findViewById(R.id.qiang_card_tv).performClick();
		await(() -> "1".equals(text(ex, R.id.available_times_tv)));
		assertEquals("恭喜抢到一张上网卡", text(ex, R.id.qiang_card_tv));

		ex.findViewById(R.id.exchange_btn).performClick();
		// Add, add, subtract leaves the dialog one step above where it opened; with 200 spent and
		// times going from 1 to 3, that is two times.
		ex.findViewById(R.id.add_iv).performClick();
		ex.findViewById(R.id.add_iv).performClick();
		ex.findViewById(R.id.subtract_iv).performClick();
		ex.findViewById(R.id.dialog_exchange_btn).performClick();
		// 250 − 200 = 50.
		await(() -> "50".equals(text(ex, R.id.my_aidou_tv)));
		assertEquals(ex.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());
		assertEquals("200", text(ex, R.id.exchangeaidou_tv));
		assertEquals("3", text(ex, R.id.available_times_tv));
		assertEquals(3, servers.app.getConntimes(uid));
	}

	/**
	 * Builds and sets up a screen from the intent that started it.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
