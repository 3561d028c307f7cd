/*
 * Keeps a process-wide registry of open activities behind a lazily created singleton, so that all
 * of them can be finished at once. The instance methods synchronize on that single instance.
 */
package com.velmeren.iwifi.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内 Activity 管理（单例）：登记打开的 Activity，退出时全部关闭
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** 登记 Activity */
	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 移除登记（不关闭） */
	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭全部已登记的 Activity */
	public synchronized void removeAllActivity() {
		// The loop works on a copy, and the registry is emptied first, so the list can change
		// while the activities are being finished.
		List<Activity> activities = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
