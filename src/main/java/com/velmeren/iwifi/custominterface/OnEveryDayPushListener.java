/*
 * Callback notified when the daily push receive process starts.
 */
package com.velmeren.iwifi.custominterface;

/**
 * 每日推送的监听
 *
 */
public interface OnEveryDayPushListener {
	void onEveryDayPushReceiveStart();
}
