/*
 * Hosts the post-login screen, whose content is built by LoginSuccessView. It exposes the live
 * instance through a static accessor so other code can call setUserInfo while the screen exists.
 */
package com.velmeren.iwifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.iwifi.view.LoginSuccessView;

public class LoginSuccessActivity extends AbstractTemplateActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private static LoginSuccessActivity instance;
	private LoginSuccessView view;	
	private TextView titleTV;
	private ImageView backIV;
	
	/**
	 * Returns null before onCreate and after onDestroy, so callers must check before use.
	 */
	public static LoginSuccessActivity getInstance(){
		return instance;
	}	
	
	/**
	 * Delegates to the view, which is null until onCreate has run.
	 */
	public void setUserInfo(){
		view.setUserInfo();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_success_view);	
		
		instance = this;
		titleTV = (TextView)findViewById(R.id.title_tv);
		backIV = (ImageView)findViewById(R.id.left_iv);
		
		backIV.setImageResource(R.drawable.back);
		
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				setResult(RESULT_CANCELED);
			}
		});

		view = new LoginSuccessView(this);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
