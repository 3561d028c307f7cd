/*
 * Closes the program by having ActivityManager's screen manager remove every activity it tracks.
 */
package com.velmeren.iwifi.util;

import com.velmeren.iwifi.application.ActivityManager;

public class ExitUtil {

	/** 关闭程序 */
	public static void exit() {
		ActivityManager.getScreenManager().removeAllActivity();
	}

}
