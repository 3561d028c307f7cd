/*
 * Offers three entries: a recommended app list activity, the Qihoo ad wall and the DM offer wall.
 * Both ad SDKs are set up in onCreate, before any entry can be clicked. Every click goes through
 * the same two checks. With no network, the prompt screen opens and this screen closes; a
 * logged-out user is sent to login instead of the chosen source.
 */
package com.velmeren.iwifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dm.android.DMOfferWall;

import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;

public class AppActivity extends AbstractTemplateActivity{

	private TextView titleTV;
	private ImageView backBtn;
	private LinearLayout appHotLL, app360LL, appDomoLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_view);
		
		// The wall is initialized before the user id is set. The id is set only when a non-empty
		// app token is stored; otherwise the wall runs without one.
		DMOfferWall.init(this, "96ZJ2YlQzefoLwTC9s");
		if(null!=UserUtil.getApptoken(this) && !UserUtil.getApptoken(this).equals("")){
			DMOfferWall.getInstance(this).setUserId(UserUtil.getApptoken(this));
		}
		
		QihooAdAgent.init(this);
		// Rewards from the Qihoo wall convert at a rate of 1.0 into the named in-app unit. The two
		// action bar colors are ARGB values with full alpha.
		QihooAdAgent.setADWallMode(3);
		QihooAdAgent.setConvertUnit(this, 1.0f, "爱豆");
		QihooAdAgent.setActionBarColors(0xff9bd32f,0xff7cbc11);
		QihooAdAgent.setDetailButtonColors(Color.GREEN, Color.BLUE);
		
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText(R.string.app_title);
		
		backBtn = (ImageView)findViewById(R.id.left_iv);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivity.this.finish();
			}
		});
		
		appHotLL = (LinearLayout)findViewById(R.id.app_hot_ll);
		app360LL = (LinearLayout)findViewById(R.id.app_360_ll);
		appDomoLL = (LinearLayout)findViewById(R.id.app_domo_ll);
		appHotLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, the prompt screen replaces this one; the other two entries
				// repeat this same network and login gate.
				if(!NetworkUtil.isNetworkAvailable(AppActivity.this)){
					PromptUtil.startPromptActivity(AppActivity.this, getString(R.string.app_title));
					AppActivity.this.finish();
				}else{
					if(UserUtil.getLoginState(AppActivity.this) == UserUtil.LOGIN ){
						Intent intent = new Intent(AppActivity.this, AppRecommendListActivity.class);
						AppActivity.this.startActivity(intent);
					}else{
						startLoginActivity();
					}
				}
			}
		});
		app360LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!NetworkUtil.isNetworkAvailable(AppActivity.this)){
					PromptUtil.startPromptActivity(AppActivity.this, getString(R.string.app_title));
					AppActivity.this.finish();
				}else{
					if(UserUtil.getLoginState(AppActivity.this) == UserUtil.LOGIN ){
						Context ctx = AppActivity.this;
						// The Qihoo wall is shown for the logged-in user with this activity as its
						// context.
						QihooAdAgent.loadAd(ctx);
					}else{
						startLoginActivity();
					}
				}
			}
		});
		
		appDomoLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkAvailable(AppActivity.this)){
					PromptUtil.startPromptActivity(AppActivity.this, getString(R.string.app_title));
					AppActivity.this.finish();
				}else{
					if(UserUtil.getLoginState(AppActivity.this) == UserUtil.LOGIN ){
						DMOfferWall.getInstance(AppActivity.this).showOfferWall(AppActivity.this);
					}else{
						startLoginActivity();
					}
				}
			}
		});
	}
	
	/**
	 * Login opens on top without closing this screen, so after logging in the user returns here
	 * and must click the entry again.
	 */
	private void startLoginActivity(){
		Intent intent = new Intent(this, FujianLoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so the analytics SDK can time the session on this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
