/*
 * Hosts AidouSquareView and routes screen events to it. A static instance lets other code reach
 * the live screen: it is set in onCreate and onNewIntent, and cleared in onDestroy, so callers can
 * get null. On each resume, if Configuration.isRefreshUserInfo is set and a user is stored, user
 * data is refetched from the network. Results from login screens are passed to the view, which
 * then continues the action that needed the login.
 */
package com.velmeren.iwifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.view.AidouSquareView;
import com.velmeren.iwifi.view.AppRecommendListView;

/**
 * 
 * 功  能：爱豆广场
 */
public class AidouSquareActivity extends AbstractTemplateActivity{

	//instance
	private static AidouSquareActivity instance;
	public static AidouSquareActivity getInstance(){
		return instance;
	}
	
	//view
	private AidouSquareView view;
	
	//get
	public AppRecommendListView getDownloadApp(){
		// Depends on onCreate having created the view; before that, view is null.
		return view.getDownloadApp();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        instance = this;
        super.onNewIntent(intent);
    }

	/**
	 *  功  能：设置登录用户信息
     */
	public void setUserInfo(){
		// Each subview is updated only when the square view has created it.
		if(view.getDoTask() != null){
			view.getDoTask().setUserInfo();
		}
		if(view.getSeeAdvert() != null){
			view.getSeeAdvert().setUserInfo();
		}
	}

	//title
	private TextView titleTV;
	private ImageView backIV;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.aidou_square_view);

		instance = this;
		view = new AidouSquareView(this);

		titleTV = ((TextView) findViewById(R.id.title_tv));
		titleTV.setText(R.string.slider_aidou_square_title);

		backIV = (ImageView) findViewById(R.id.left_iv);
		backIV.setImageResource(R.drawable.back);
		backIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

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

		UserInfo mUserInfo = UserUtil.getUserInfo(this);

		// Both conditions are needed: the flag marks that user data may have changed elsewhere,
		// and a stored user supplies the id and token for the request.
		if(Configuration.isRefreshUserInfo && mUserInfo != null){
			UserUtil.getUserInfoFromNetwork(this, mUserInfo.getId(), mUserInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code matches one action that asked for a login first. The view retries that
		// action whatever the resultCode.
		if(requestCode == AidouSquareView.DO_TASK_LOGIN_REQUESTCODE){
			view.getsigninfo();
		}
		else if(requestCode == AidouSquareView.SEE_ADVERT_LOGIN_REQUESTCODE){//seeAdvert
			view.seeAdvertClickWithLogin();
		}
        else if (requestCode == AidouSquareView.DOWNLOAD_APP_LOGIN_REQUESTCODE)
        {
            view.downloadAppClickWithLogin();
        }
    }
}
