/*
 * Posts code 1 to the service's observer handler, which HeartbeatHandler answers with an immediate
 * logout.
 */
package com.welravia.wifiapp.communiction;

final class ReconnectRunnable implements Runnable {
    final OnlineService service;

    ReconnectRunnable(OnlineService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.observerHandler.sendEmptyMessage(1);
    }
}
