/*
 * Checks the refusals around buying and exchanging Aidou against the stub server: a pay screen for
 * an unknown other mobile, an order left unpaid, an exchange beyond the balance, and the card-grab
 * outcomes set by the stub's chance and daily limit. Screens are built directly with their extras
 * after servers.logIn has stored the user. Each case asserts the app's toast or label together
 * with the stub's balances and connection times.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.await;
import static com.velmeren.iwifi.Servers.fetch;
import static com.velmeren.iwifi.Servers.idle;
import static com.velmeren.iwifi.Servers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velmeren.iwifi.util.UserUtil;

/** The rules buying and exchanging Aidou rest on: unknown mobile, unpaid order, not enough Aidou, card codes. */
@RunWith(RobolectricTestRunner.class)
public class SpendRulesTest {
	/**
	 * Starts and stops the stub servers around each test.
	 */
	@Rule public Servers servers = new Servers();

	@Test
	public void buyForAnUnknownMobileIsRefusedAndAnUnpaidOrderLeavesAidou() throws Exception {
		String me = servers.app.addUser("13800000011", "pw", 100);
		String other = servers.app.addUser("13800000012", "pw", 30);
		long gid = servers.app.addGoods("10", 200, 20);
		// With a null intent, logIn builds the login screen and waits until the user is stored.
		servers.logIn(null, "13800000011", "pw");

		// An other mobile the stub does not know.
		AlipayActivity unknown = pay(gid, "13999999999");
		await(() -> ShadowToast.getLatestToast() != null);
		// The app refuses with a toast and loads no pay page.
		assertEquals(unknown.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) unknown.findViewById(R.id.bug_aidou_wv)).getLastLoadedUrl());

		AlipayActivity known = pay(gid, "13800000012");
		WebView web = known.findViewById(R.id.bug_aidou_wv);
		// For a known mobile the pay page is loaded once the request comes back.
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		String payLink = page.replaceAll("(?s).*id=\"pay\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// Following the pay link without marking the order paid answers unpaid.
		assertTrue(fetch(payLink).contains("unpaid"));
		assertEquals(1, servers.app.listOrders().size());
		// The single order belongs to the other user and stays unpaid.
		assertEquals(other, servers.app.listOrders().get(0).targetUid());
		assertFalse(servers.app.listOrders().get(0).paid());
		// Neither balance changes, and neither does the balance the app stored.
		assertEquals(100, servers.app.getAidou(me));
		assertEquals(30, servers.app.getAidou(other));
		assertEquals(100, UserUtil.getUserInfo(known).getAidou());
	}

	@Test
	public void exchangeShowsNotEnoughAidouAndTheCardCodes() throws Exception {
		// with no user stored the screen opens with empty labels; an emptied times field counts from 0
		ExchangeAidouActivity none = Robolectric.buildActivity(ExchangeAidouActivity.class).setup().get();
		// With no user stored, the balance label is empty.
		assertEquals("", text(none, R.id.my_aidou_tv));
		((EditText) none.findViewById(R.id.times_et)).setText("");
		// From an emptied field, add counts up from 0 to 1.
		none.findViewById(R.id.add_iv).performClick();
		assertEquals("1", text(none, R.id.times_et));

		String uid = servers.app.addUser("13800000013", "pw", 50);
		servers.logIn(null, "13800000013", "pw");
		ExchangeAidouActivity ex = Robolectric.buildActivity(ExchangeAidouActivity.class).setup().get();
		TextView card = ex.findViewById(R.id.qiang_card_tv);

		// Opens the dialog and exchanges with its default times against a balance of 50.
		ex.findViewById(R.id.exchange_btn).performClick();
		ex.findViewById(R.id.dialog_exchange_btn).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		// The balance is too low, so a toast follows and the stub keeps 50.
		assertEquals(ex.getString(R.string.not_enough_aidou), ShadowToast.getTextOfLatestToast());
		assertEquals(50, servers.app.getAidou(uid));

		// -1: the message, then a countdown during which taps are ignored
		servers.app.setVieCardChance(0);
		// A zero chance makes the grab fail with the retry message.
		card.performClick();
		await(() -> "没抢到，再试一次".equals(card.getText().toString()));
		servers.app.setVieCardChance(100);
		// Even with a full chance, this tap falls in the countdown and grants nothing, as the
		// times stay 0.
		card.performClick();
		await(() -> card.getText().toString().endsWith(ex.getString(R.string.qiang_card_countdown_suffix)));
		assertEquals(0, servers.app.getConntimes(uid));
		// When the countdown ends the retry message returns.
		await(() -> "没抢到，再试一次".equals(card.getText().toString()));

		// -2: the message, and the card button stays locked
		servers.app.setCardsPerDay(0);
		ExchangeAidouActivity again = Robolectric.buildActivity(ExchangeAidouActivity.class).setup().get();
		TextView card2 = again.findViewById(R.id.qiang_card_tv);
		card2.performClick();
		await(() -> "今天的卡已经抢完了".equals(card2.getText().toString()));
		// Raising the limit does not unlock the button: after a further tap and a short wait, the
		// text and times stay unchanged.
		servers.app.setCardsPerDay(10);
		card2.performClick();
		Thread.sleep(300);
		idle();
		assertEquals("今天的卡已经抢完了", card2.getText().toString());
		assertEquals(0, servers.app.getConntimes(uid));
	}

	private AlipayActivity pay(long gid, String othermobile) {
		// The pay screen takes the goods id and the other mobile as extras.
		Intent intent = new Intent().putExtra("gid", gid).putExtra("othermobile", othermobile);
		return Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
	}
}
