/*
 * Hosts the square screen, whose content is driven by an AidouSquareView. A static getter exposes
 * the live instance so other code can reach its download list or refresh its user info. Login
 * results are routed back into the view by request code. The instance is set in onCreate and
 * onNewIntent and cleared on destroy.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.view.AidouSquareView;
import com.velmeren.iwifi.view.AppRecommendListView;

public class SliderAidouSquareActivity extends AbstractTemplateActivity{
	private AidouSquareView view;
	/**
	 * Null before the first onCreate and after onDestroy, so callers of getInstance must check for
	 * null before using it.
	 */
	private static SliderAidouSquareActivity instance;
	
	public static SliderAidouSquareActivity getInstance() {
		return instance;
	}
	public AppRecommendListView getDownloadApp() {
		return view.getDownloadApp();
	}
	
	 protected void onNewIntent(Intent intent) {
		 instance = this;
		 super.onNewIntent(intent);
	 }
	 
	 public void setUserInfo() {
		 if (view.getDoTask() != null) {
			 view.getDoTask().setUserInfo();
		 }
		 if (view.getSeeAdvert() != null) {
			 view.getSeeAdvert().setUserInfo();
		 }
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider_aidou_squeare_view);	
		// Until this line runs, view is null, so getDownloadApp and setUserInfo must not be called
		// before onCreate.
		view = new AidouSquareView(SliderAidouSquareActivity.this);
		instance = this;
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
		UserInfo mUserInfo = UserUtil.getUserInfo(SliderAidouSquareActivity.this);
		// The network refresh runs only when the global flag is set and a user is stored locally;
		// with no stored user nothing is fetched.
		if (Configuration.isRefreshUserInfo && mUserInfo != null) {
			UserUtil.getUserInfoFromNetwork(SliderAidouSquareActivity.this, mUserInfo.getId(), mUserInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the reference only while it still points here, so a newer instance that has
		// already registered itself is not wiped.
		if (instance == this)
			instance = null;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: any return from one of the three login requests resumes the
		// action that needed the login.
		if (requestCode == AidouSquareView.DO_TASK_LOGIN_REQUESTCODE) {
			view.getsigninfo();
		} else if (requestCode == AidouSquareView.SEE_ADVERT_LOGIN_REQUESTCODE) {
			view.seeAdvertClickWithLogin();
		} else if (requestCode == AidouSquareView.DOWNLOAD_APP_LOGIN_REQUESTCODE) {
			view.downloadAppClickWithLogin();
		}
	}
	
}
