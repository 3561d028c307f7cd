/*
 * Hosts an ExchangeAidouView and keeps the live activity in a static field, so other code can
 * reach it through getInstance and call setUserInfo to redraw the view. On every resume it asks
 * UserUtil to fetch fresh user info from the network. It does this only when
 * Configuration.isRefreshUserInfo is set and the view already holds a user.
 */
package com.velmeren.iwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.view.ExchangeAidouView;

public class ExchangeAidouActivity extends AbstractTemplateActivity 
{
	private ImageView backIV;
	private TextView titleTv;
	private ExchangeAidouView view;
   	/**
   	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no such
   	 * activity exists.
   	 */
   	private static ExchangeAidouActivity instance;
    public static ExchangeAidouActivity getInstance() 
    {
        return instance;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_aidou_view);
		instance = this;
		view = new ExchangeAidouView(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.exchange_title);
		backIV = (ImageView) findViewById(R.id.left_iv);
		backIV.setImageResource(R.drawable.back);
		backIV.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// The view may have no user yet. With a null user, or with the shared flag unset
		// (GameActivity sets it when it loads its page), no network request is made.
		UserInfo mUserInfo = view.getUserInfo();
    	if(Configuration.isRefreshUserInfo && mUserInfo != null)
    	{
    		UserUtil.getUserInfoFromNetwork(this,mUserInfo.getId(),mUserInfo.getToken(),UserUtil.UPDATE_USER_INFO_TYPE, null);
    	}
	}
	/**
	 * Only forwards to the view. This lets outside callers refresh the screen through getInstance.
	 */
	public void setUserInfo()
	{
		view.setUserInfo();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
    	instance = null;
	}
}
