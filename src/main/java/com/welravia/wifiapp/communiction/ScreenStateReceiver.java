/*
 * Forwards screen broadcasts to its OnlineService. Screen-off starts the service's countdown
 * through startCountTimer, while screen-on and user-present both cancel the service's timeoutTimer
 * when one is set; other actions are ignored.
 */
package com.welravia.wifiapp.communiction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravia.wifiapp.util.Logger;

final class ScreenStateReceiver extends BroadcastReceiver {

	final OnlineService service;
    
    ScreenStateReceiver(OnlineService service) {
    	this.service = service;
    }
    
	@Override
	public final void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Logger.debug("开始计时锁屏  ");
			service.startCountTimer();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Logger.debug("取消锁屏  ACTION_SCREEN_ON");
			// The null check skips cancel when the service holds no timer.
			if (service.timeoutTimer != null) {
				service.timeoutTimer.cancel();
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Logger.debug("取消锁屏  ACTION_USER_PRESENT");
			if (service.timeoutTimer != null) {
				service.timeoutTimer.cancel();
			}
		}
	}
}
