/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent, which cannot be
 * had here. It replaces only the calls the app makes (onResume/onPause of each screen) and
 * records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Screen resumed: nothing is recorded. */
	public static void onResume(Context context) {
	}

	/** Screen paused: nothing is recorded. */
	public static void onPause(Context context) {
	}
}
