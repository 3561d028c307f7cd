package com.welravia.wifiapp.information;

import android.util.Log;

/**
 * 日志级别，值与 android.util.Log 的级别一致，存入 log 表的 level 列。
 */
public enum LogLevel {
	DEBUG(Log.DEBUG), WARN(Log.WARN), ERROR(Log.ERROR);

	private final int value;

	private LogLevel(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
