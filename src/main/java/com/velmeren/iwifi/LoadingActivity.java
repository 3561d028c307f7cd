package com.velmeren.iwifi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;

/**
 * 启动页面：显示 loading_view 后进入 MainTabActivity，首次运行时再打开引导页。
 */
public class LoadingActivity extends AbstractTemplateActivity {
	/** 启动页停留时间（毫秒） */
	private static final long LOADING_DELAY = 2000;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_view);

		handler = new Handler();
		handler.postDelayed(enterMainRunnable, LOADING_DELAY);
	}

	/**
	 * MainTabActivity is started first, so the tutorial opened on a first run lies on top of it
	 * and its finish() lands in the main tabs.
	 */
	private Runnable enterMainRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(LoadingActivity.this, MainTabActivity.class);
			startActivity(intent);

			SharedPreferences sharedPreferences = getSharedPreferences("iwifi_loading", MODE_PRIVATE);
			if (sharedPreferences.getBoolean("isFirstRun", true)) {
				Intent tutorialIntent = new Intent(LoadingActivity.this, TutorialActivity.class);
				tutorialIntent.putExtra("enter", TutorialActivity.LAUNCH_ENTER_TYPE);
				startActivity(tutorialIntent);
				sharedPreferences.edit().putBoolean("isFirstRun", false).commit();
			}
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Leaving during the delay (back key) must not open the main screen afterwards.
		handler.removeCallbacks(enterMainRunnable);
		super.onDestroy();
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
	}
}
