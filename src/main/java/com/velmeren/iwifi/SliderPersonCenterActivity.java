/*
 * Shows the personal-center tab. Its header switches between logged-in details (mobile number and
 * aidou count) and a login prompt. Entry rows open the password change, aidou detail, aidou
 * purchase and about screens, and Back must be pressed twice to exit. setUserInfo reads the stored
 * user into mUserInfo, and both onCreate and onResume use that field to request a fresh copy from
 * the network. A static instance lets other code call setUserInfo or setLoggedOutHeader on the
 * live screen.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.wifiapp.api.WifiApi;
import com.welravia.wifiapp.util.NetworkState;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.ExitUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.LoginUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;

public class SliderPersonCenterActivity extends AbstractTemplateActivity {
	private TextView offlineTV, numTV,myAidouTV;
	private LinearLayout myAidouLL, passwordResetLL, aidouDetailLL, buyAidouLL, aboutLL, numLL;
	/**
	 * Set in onCreate and onNewIntent and cleared unconditionally in onDestroy; null whenever no
	 * screen is alive.
	 */
	private static SliderPersonCenterActivity instance;
	private ImageView leftIv;
	private TextView titleTv;
	private UserInfo mUserInfo;
	private LoadingGifUtil gifUtil;
	/**
	 * Back-press state: isExit is true after a first press, and startTime holds that press's time
	 * for the 3 second window in backProcess.
	 */
	private boolean isExit = false;
	private long startTime,endTime;
	/**
	 * Set on the first confirmed exit and never cleared here, so later double presses do not
	 * repeat the logout or exit call.
	 */
	private boolean isCalledOffline;
	private int offlineRetryTimes;
	
	public static SliderPersonCenterActivity getInstance() {
		return instance;
	}
	
	/**
	 * Re-reads the stored user on every call and rewrites the whole header, so it can be called
	 * after a login or logout to resync the screen; a null user is shown as logged out.
	 */
	public void setUserInfo() {
		mUserInfo = UserUtil.getUserInfo(SliderPersonCenterActivity.this);
		if (mUserInfo != null) {
			offlineTV.setText(R.string.offline_label);
			offlineTV.setBackgroundResource(R.drawable.mine_green_bg);
			numLL.setVisibility(View.VISIBLE);
			myAidouLL.setVisibility(View.VISIBLE);
			// Concatenating with "" makes setText receive text, so a numeric value is shown as
			// digits and not taken as a string resource id.
			numTV.setText(mUserInfo.getMobile() + "");		
			myAidouTV.setText(mUserInfo.getAidou() + "");
		} else {
			offlineTV.setText(R.string.online_label);
			offlineTV.setBackgroundResource(R.drawable.mine_gray_bg);
			numLL.setVisibility(View.GONE);
			myAidouLL.setVisibility(View.GONE);
			// Clearing the texts keeps a previous user's number and count from staying in the
			// hidden rows.
			numTV.setText("");
			myAidouTV.setText("");
		}
	}
	
	protected void onNewIntent(Intent intent) {
		instance = this;
	    super.onNewIntent(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider_person_center_above_view);
		instance = this;
		gifUtil = new LoadingGifUtil(this);

		leftIv = (ImageView) findViewById(R.id.left_iv);
		leftIv.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.tab_mine);
		
		numTV = (TextView) findViewById(R.id.num_tv);
		myAidouTV = (TextView) findViewById(R.id.my_aidou_tv);
		passwordResetLL = (LinearLayout) findViewById(R.id.password_reset_ll);
		aidouDetailLL = (LinearLayout) findViewById(R.id.aidou_detail_ll);
		buyAidouLL = (LinearLayout) findViewById(R.id.buy_aidoul_ll);
		aboutLL = (LinearLayout) findViewById(R.id.about_ll);
		offlineTV = (TextView) findViewById(R.id.offline_tv);
		numLL = (LinearLayout) findViewById(R.id.num_ll);
		myAidouLL = (LinearLayout) findViewById(R.id.my_aidou_ll);
		// Must come after the findViewById calls, because setUserInfo writes to these views; it
		// also fills mUserInfo, which the check below relies on.
		setUserInfo();

		if (mUserInfo != null) {
			UserUtil.getUserInfoFromNetwork(SliderPersonCenterActivity.this, mUserInfo.getId(), mUserInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
		}

		passwordResetLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When offline, the tap opens a prompt screen labelled with the tab title instead
				// of the target screen.
				if(!NetworkUtil.isNetworkAvailable(SliderPersonCenterActivity.this)){
					PromptUtil.startPromptActivity(SliderPersonCenterActivity.this, SliderPersonCenterActivity.this.getString(R.string.tab_mine));
					return;
				}
				if (UserUtil.getLoginState(SliderPersonCenterActivity.this) == UserUtil.LOGIN) {
					Intent hotIntent = new Intent(SliderPersonCenterActivity.this, ChangePasswordActivity.class);
					SliderPersonCenterActivity.this.overridePendingTransition(-1, -1);
					SliderPersonCenterActivity.this.startActivity(hotIntent);
				} else {
					Intent intent = new Intent(SliderPersonCenterActivity.this, FujianLoginActivity.class);
					// When not logged in, the login screen is started with request code 1;
					// onActivityResult here only forwards to super, so nothing on this screen
					// reacts to that result directly.
					SliderPersonCenterActivity.this.startActivityForResult(intent, 1);
				}
			}
		});
		
		aidouDetailLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!NetworkUtil.isNetworkAvailable(SliderPersonCenterActivity.this)){
					PromptUtil.startPromptActivity(SliderPersonCenterActivity.this, SliderPersonCenterActivity.this.getString(R.string.tab_mine));
					return;
				}
				if (UserUtil.getLoginState(SliderPersonCenterActivity.this) == UserUtil.LOGIN) {
					Intent hotIntent = new Intent(SliderPersonCenterActivity.this, LoginSuccessActivity.class);
					SliderPersonCenterActivity.this.overridePendingTransition(-1, -1);
					SliderPersonCenterActivity.this.startActivity(hotIntent);
				} else {
					Intent intent = new Intent(SliderPersonCenterActivity.this, FujianLoginActivity.class);
					SliderPersonCenterActivity.this.startActivityForResult(intent, 1);
				}
			}
		});
		
		buyAidouLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!NetworkUtil.isNetworkAvailable(SliderPersonCenterActivity.this)){
					PromptUtil.startPromptActivity(SliderPersonCenterActivity.this, SliderPersonCenterActivity.this.getString(R.string.tab_mine));
					return;
				}
				if (UserUtil.getLoginState(SliderPersonCenterActivity.this) == UserUtil.LOGIN) {
					Intent hotIntent = new Intent(SliderPersonCenterActivity.this, BuyAidouActivity.class);
					SliderPersonCenterActivity.this.overridePendingTransition(-1, -1);
					SliderPersonCenterActivity.this.startActivity(hotIntent);
				} else {
					Intent intent = new Intent(SliderPersonCenterActivity.this, FujianLoginActivity.class);
					SliderPersonCenterActivity.this.startActivityForResult(intent, 1);
				}
			}
		});
		
		aboutLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the other rows, the about row skips the network and login checks.
				Intent hotIntent = new Intent(SliderPersonCenterActivity.this, AboutSwifiMainActivity.class);
				SliderPersonCenterActivity.this.startActivity(hotIntent);
			}
		});

		offlineTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (UserUtil.getLoginState(SliderPersonCenterActivity.this) == UserUtil.LOGIN) {
					// The header label doubles as the logout/login toggle; logout receives this
					// screen's gifUtil, and its other arguments are false or null.
					UserUtil.logout(SliderPersonCenterActivity.this, false, false, false, null, null,gifUtil);
				} else {
					Intent intent = new Intent(SliderPersonCenterActivity.this, FujianLoginActivity.class);
					SliderPersonCenterActivity.this.startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Uses the mUserInfo loaded by the last setUserInfo call, not a fresh read of storage.
		if (Configuration.isRefreshUserInfo && mUserInfo != null) {
			UserUtil.getUserInfoFromNetwork(SliderPersonCenterActivity.this, mUserInfo.getId(), mUserInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
		}
	}
	/**
	 * Unlike setUserInfo, this only switches the header and hides the rows. It neither clears the
	 * texts nor resets mUserInfo, so onResume can still issue a refresh with the old id and token.
	 */
	public void setLoggedOutHeader(){
		offlineTV.setText(R.string.online_label);
		offlineTV.setBackgroundResource(R.drawable.mine_gray_bg);
		numLL.setVisibility(View.GONE);
		myAidouLL.setVisibility(View.GONE);
	}
	

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed here, so the default handler never finishes the activity; all other
			// keys pass through.
			if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
				backProcess();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		// Back must be pressed twice within 3 seconds to exit
		private void backProcess() {
			// Trace: on the first press startTime is still 0, so the gap is at least 3000 and the
			// press shows the toast and sets isExit. A second press 1200 ms later finds a gap
			// under 3000 and takes the exit path. A second press after 3500 ms resets isExit and
			// only shows the toast again.
			endTime = System.currentTimeMillis();
			if (endTime - startTime >= 3000) {
				isExit = false;
			}
			if (!isExit) {
				startTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
				isExit = true;
			} else if (!isCalledOffline) {
				isCalledOffline = true;
				// When WifiApi reports WIFI_CHINANET_ONLINE_SUCCESS, the session is ended before
				// leaving: through UserUtil.logout if logged in, otherwise by clearing the token.
				// In any other network state the app exits directly.
				if (WifiApi.getNetworkState(this) == NetworkState.WIFI_CHINANET_ONLINE_SUCCESS) {
					if (UserUtil.getLoginState(this) == UserUtil.LOGIN) {
						UserUtil.logout(this, true, true, false,  null, null, null);
				} else {
					LoginUtil.offlineClearToken(this, 1, true, true, false);
				}
				} else {
					ExitUtil.exit();
				}
			}
		}
}
