/*
 * Shows and hides an activity's loading container with a frame animation. The views are found
 * once, so startLoading and stopLoading only toggle visibility and the animation.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmeren.iwifi.R;

/**
 * 功能：活动首次加载动画
 * @filename LoadingGifUtil.java
 */
public class LoadingGifUtil {
	private Activity mActivity;
	private AnimationDrawable anim;
	private LinearLayout loadingGifLL;
	
	/**
	 * Must run after the activity's layout is set: both ids are looked up once here, and a missing
	 * image view throws at setBackgroundDrawable.
	 */
	public LoadingGifUtil(Activity activity) {
		this.mActivity = activity;
		anim = (AnimationDrawable) mActivity.getResources()
				.getDrawable(R.anim.loading_anim);
		ImageView loadingIv = (ImageView)mActivity.findViewById(R.id.loading_gif_iv);
		loadingIv.setBackgroundDrawable(anim);
		loadingGifLL = (LinearLayout)mActivity.findViewById(R.id.loading_gif_ll);
	}
	
	
	/**开始加载*/
	public void startLoading(){
		Log.e("startLoading", "startLoading");
		loadingGifLL.setVisibility(LinearLayout.VISIBLE);
		anim.start();
	}
	
	/**停止加载*/
	public void stopLoading(){
		Log.e("stopLoading", "stopLoading");
		loadingGifLL.setVisibility(LinearLayout.GONE);
		anim.stop();
	}
	
	/**是否正在加载*/
	public boolean isRunning(){
		return anim.isRunning();
	}
	
	/**是否开启加载界面*/
	public boolean isLoadingVisibility(){
		// Reports the container's visibility, which only startLoading and stopLoading change here;
		// isRunning reports the animation state instead.
		return loadingGifLL.getVisibility() == LinearLayout.VISIBLE;
	}
}
