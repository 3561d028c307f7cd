/*
 * Performs one heartbeat. It measures the time online since service.startTime and the Wi-Fi
 * traffic since service.trafficBase, and sends both with WifiWebServiceClient.sendHeartBeat. The
 * returned code is posted to service.observerHandler for HeartbeatHandler to act on. A failed call
 * is posted as code 2, with the exception attached.
 */
package com.welravia.wifiapp.communiction;

import android.net.TrafficStats;
import android.os.Message;

import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.PrefsStore;
import com.welravia.wifiapp.util.WifiWebServiceClient;

/**
 * 心跳机制
 * 
 */
final class HeartbeatRunnable implements Runnable {
    final OnlineService service;

    HeartbeatRunnable(OnlineService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Logger.debug("心跳线程");

        /**
         * 上线时长
         */
        long delaytime;

        /**
         * 上报流量
         */
        long reportflow;

        Logger.debug("刚上线时的时间time2: " + this.service.startTime);

        // Online duration in ms since startTime. For example, 120000 means two minutes online.
        delaytime = System.currentTimeMillis() - this.service.startTime;

        Logger.debug("需要上报的时间delaytime : " + delaytime);

        // Wi-Fi bytes are computed as total minus mobile. For example, 5,000,000 total received
        // bytes minus 1,200,000 mobile bytes gives 3,800,000.
        long totalrbytes = TrafficStats.getTotalRxBytes()
            - TrafficStats.getMobileRxBytes();

        long totaltbytes = TrafficStats.getTotalTxBytes()
            - TrafficStats.getMobileTxBytes();

        long currflow = totalrbytes + totaltbytes;

        Logger.debug("刚上线时的流量flow2 : " + this.service.trafficBase);

        Logger.debug("当前总流量currflow : " + currflow);

        // This is the Wi-Fi traffic counted since the trafficBase snapshot. For example, a base of
        // 1,000,000 and a current flow of 4,500,000 reports 3,500,000.
        reportflow = currflow - this.service.trafficBase;

        Logger.debug("需要上报的流量reportFlow : " + reportflow);

        try {
            // 心跳
            String cookie = WifiWebServiceClient.getSessionCookie();

            // When the client's in-memory session cookie is empty, it is restored from PrefsStore
            // first, so the heartbeat carries the stored session.
            if (cookie == null || cookie.length() == 0) {
                WifiWebServiceClient.setSessionCookie(PrefsStore
                    .getCookie(this.service.getApplicationContext()));
            }

            Integer result = WifiWebServiceClient.sendHeartBeat(delaytime,
                reportflow);

            Logger.debug("心跳结果result " + result);

            // The result is unboxed here, and the int becomes msg.what for HeartbeatHandler.
            this.service.observerHandler.sendEmptyMessage(result.intValue());
        } catch (FFCSException e) {
            // 自己捕获的异常
            e.printStackTrace();
            Message msg = new Message();

            msg.obj = e;
            msg.what = 2;

            this.service.observerHandler.sendMessage(msg);
        }
    }
}
