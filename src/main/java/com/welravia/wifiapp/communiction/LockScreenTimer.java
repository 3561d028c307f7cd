/*
 * Counts down from the given duration and logs the remaining time once a minute. When it finishes,
 * it logs the service out with retry count 1, stopping the service and passing no listener.
 */
package com.welravia.wifiapp.communiction;

import android.os.CountDownTimer;

import com.welravia.wifiapp.util.Logger;

final class LockScreenTimer extends CountDownTimer {
    final OnlineService service;

    LockScreenTimer(OnlineService service, long startTime) {
        super(startTime, 60000L);

        this.service = service;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        Logger.debug("当前正在锁屏  " + millisUntilFinished);
    }

    @Override
    public final void onFinish() {
        this.service.logout(1, true, null);
    }
}
