/*
 * Inflates every layout in R.layout and checks that each view id the code casts turns up in some
 * layout as an instance of the type it is cast to. In each CASTS row, a simple class name comes
 * before the colon and space-separated id names follow it. typeOf resolves the class name, and
 * R.id is read by reflection for each id. An id found in no layout fails unless OPTIONAL lists it.
 * Layouts that cannot be inflated are skipped, but at least 39 must inflate.
 */
package com.velmeren.iwifi;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

/** The compiled layouts hold, under R.java's ids, the views the code looks up, of the types it casts them to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

	/** type: ids, as the code casts findViewById(R.id.x). */
	private static final String[] CASTS = {
			"Button: " +
				"cancel_btn commit_btn confirm_btn confirm_buy_btn dialog_cancel_btn download_btn " +
				"earn_aidou_btn exchange_btn load_more_btn ok_btn share_btn ",
			"EditText: " +
				"confirm_password_et e_mail_et feedback_content_et mobile_phone_num_et new_password_et " +
				"old_password_et times_et ",
			"FrameLayout: aidou_square_mail_fl",
			"FullScreenCustomFlipper: tutorial_flipper",
			"ImageView: " +
				"add_iv advert_item_iv advert_iv app_icon_iv chinanet_iv do_task_btn download_app_btn " +
				"give_other_add_aidou_rb give_self_add_aidou_rb good_select_rb iwifi_iv left_iv " +
				"loading_gif_iv main_top_buy_iv main_top_earn_iv main_top_exchange_iv main_top_sign_iv " +
				"see_advert_btn share_earn_30_aidou_btn subtract_iv tab_iv today_qiandao_btn ",
			"LinearLayout: " +
				"about_ll aidou_detail_ll already_sign_ll app_360_ll app_domo_ll app_hot_ll buy_aidoul_ll " +
				"common_problem_ll custom_get_aidou_dialog_ll custom_sign_dialog_ll feedback_suggest_ll " +
				"force_update_ll give_other_add_aidou_ll give_self_add_aidou_ll i_want_buy_ll line_ll_2 " +
				"loadingLayout loading_gif_ll my_aidou_ll network_ll num_ll password_reset_ll " +
				"product_introduction_ll share_sina_wb_ll share_sms_ll share_tenent_wb_ll " +
				"share_weixin_circle_ll share_weixin_ll sign_ll slider_dot_ll smile_ll timer_bg_ll " +
				"tutorial_ll weixin_ll ",
			"ListView: free_wifi_list",
			"LoadMoreListView: aidou_consume_detail_list app_recommend_list good_list",
			"RelativeLayout: " +
				"activity_rl app_rl chinanet_rl extra_award_rl game_rl give_who_add_rl iwifi_rl no_iwifi_rl " +
				"read_rl see_advert_rl share_earn_30_aidou_day_way_rl share_earn_30_aidou_rl share_rl " +
				"today_already_qiandao_ll today_qiandao_earn_aidou_ll tomorrow_qiandao_earn_aidou_rl ",
			"ScrollView: main_sv",
			"TextView: " +
				"about_desc_tv actionname_tv advert_item_tv aidou_num_tv aidou_tv aleady_sign_btn_tv " +
				"app_desc_tv app_name_tv chinanet_ssid_tv chinanet_state_tv connect_state_item_tv " +
				"connect_state_tv conntimes_tv extra_award_tv friendly_reminder_tv get_aidou_btn_tv " +
				"get_aidou_tv give_who_add_tv good_desc_tv help_tv i_want_buy_tv iwifi_ssid_tv_1 " +
				"loading_more location_tv my_aidou_tv no_iwifi_label_tv no_iwifi_suffix_label_tv " +
				"no_iwifi_tv notice_tv num_tv offline_tv prompt_tv qiang_card_tv right_tv " +
				"share_earn_30_aidou_label_tv sign_btn_tv sign_today_aidou_tv sign_tomorrow_aidou_tv tab_tv " +
				"textView1 time_tv timer_hide_tv timer_tv title_tv toadytimes_tv toast_tv today_add_tv " +
				"today_qiandao_already_earn_aidou_num_tv today_qiandao_earn_aidou_num_tv " +
				"today_qiandao_earn_aidou_suffix_tv today_qiandao_earn_aidou_tv " +
				"tomorrow_qiandao_earn_aidou_num_tv username_tv version_1_0_desc_tv version_1_0_tv " +
				"version_1_1_desc_tv version_1_1_tv version_1_2_desc_tv version_1_2_tv ",
			"ViewFlipper: viewflipper",
			"WebView: activity_wv bug_aidou_wv game_wv ganged_advert_wv login_webview read_wv side_wv weixin_wv",
	};

	/** Looked up and only stored, or by classes nothing reaches: they may be absent. */
	private static final Set<String> OPTIONAL = new HashSet<String>(java.util.Arrays.asList(
			"main_sv", "timer_hide_tv", "load_more_btn"));

	@Test
	public void layoutsHoldTheViewsTheCodeCasts() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		Set<String> found = new HashSet<String>();
		int inflated = 0;
		// Each public static int field of R.layout is a layout id, and since the fields are static
		// they are read with a null target.
		for (Field layout : R.layout.class.getFields()) {
			View root;
			try {
				// With a null parent the view is not attached to anything, so root is the layout's
				// own top view.
				root = inflater.inflate(layout.getInt(null), null);
			} catch (Resources.NotFoundException e) {
				continue; // umeng_* and unused layouts are not compiled
			}
			inflated++;
			// Every id is checked against every layout, so an id that appears in several layouts
			// must have the right type in each of them.
			for (String row : CASTS) {
				// The type name is everything before the colon, for example Button for the first
				// row.
				Class<?> type = typeOf(row.substring(0, row.indexOf(':')));
				// The ids come after the colon; trim drops the rows' trailing spaces, so split on
				// single spaces yields no empty name.
				for (String id : row.substring(row.indexOf(':') + 1).trim().split(" ")) {
					// getField throws NoSuchFieldException for a name missing from R.id, and that
					// fails the test.
					View v = root.findViewById(R.id.class.getField(id).getInt(null));
					if (v != null) {
						// isInstance also accepts subclasses of the named type; the message names
						// the layout, the id and the actual class.
						assertTrue(layout.getName() + "/" + id + " is " + v.getClass(), type.isInstance(v));
						found.add(id);
					}
				}
			}
		}
		// Stops the test from passing when few layouts inflate and most ids are never looked at.
		assertTrue(inflated >= 39);
		for (String row : CASTS) {
			for (String id : row.substring(row.indexOf(':') + 1).trim().split(" ")) {
				// The message is the id itself, so a failure names the view that no layout holds.
				assertTrue(id, found.contains(id) || OPTIONAL.contains(id));
			}
		}
	}

	private static Class<?> typeOf(String name) throws ClassNotFoundException {
		// The packages are tried in order: ImageView resolves in android.widget and WebView in
		// android.webkit, while FullScreenCustomFlipper and LoadMoreListView have to be found in
		// com.velmeren.iwifi.widget.
		for (String pkg : new String[] { "android.widget.", "android.webkit.", "com.velmeren.iwifi.widget." }) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		// Reached only when none of the packages holds the class; the exception then fails the
		// test.
		throw new ClassNotFoundException(name);
	}
}
