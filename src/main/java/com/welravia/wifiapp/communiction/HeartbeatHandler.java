/*
 * Reacts to codes posted to OnlineService.observerHandler, either by HeartbeatRunnable (the
 * heartbeat result, or code 2 carrying an FFCSException) or by ReconnectRunnable (code 1). Code 0
 * counts a successful beat in service.heartbeatCount. Codes -1 and -2 notify the service callback
 * and log out at once. Code 2 and any unrecognised code are tolerated up to a limit tracked in the
 * shared service.errorCount, after which the callback is notified and the service logs out. Every
 * logout here uses retry count 1, stops the service when finished and passes no listener.
 */
package com.welravia.wifiapp.communiction;

import android.os.Handler;
import android.os.Message;

import com.welravia.wifiapp.util.AppProcessState;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;

final class HeartbeatHandler extends Handler {
    final OnlineService service;

    HeartbeatHandler(OnlineService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Integer msgCode = msg.what;
        
        

        // Code 1 skips every branch below and goes straight to the logout at the end.
        if ((msgCode == null) || (msgCode.intValue() != 1)) {
            if ((msgCode != null) && (msgCode.intValue() == 0)) {
                // 表示当前正常

                this.service.heartbeatCount += 1;

                Logger.debug("心跳成功完成，等待下一次心跳。");
            } else if ((msgCode != null) && (msgCode.intValue() == -2)) {
                if(service.callBack != null)
                    service.callBack.onFail(AppProcessState.PLATFORM_APP_TIME_OR_FLOW_EXCEED_STANDARD);
                
                Logger.debug("时长是否已经用尽 流量是否已经用尽 开始下线。");

                this.service.logout(1, true, null);
            } else if ((msgCode != null) && (msgCode.intValue() == -1)) {
         
                if(this.service.callBack != null){
                	this.service.callBack.onFail(AppProcessState.PLATFORM_APP_OFFLINE);
                }
                
                Logger.debug("平台由于3分钟没有得到SDK的心跳，已经让SDK下线");

                this.service.logout(1, true, null);
            } else if ((msgCode != null) && (msgCode.intValue() == 2)) {
                // 这里处理上抛过来的异常情况

                if (this.service.errorCount < 4) {
                	
                	
                    // The check comes before the increment, so the first four errors are only
                    // counted (0→1 up to 3→4). The fifth error, seen with errorCount already at 4,
                    // triggers the logout.
                    this.service.errorCount += 1;

                    Logger.debug("当前异常情况下的请求次数requestNum" + this.service.errorCount);
                } else {
                    if (this.service.callBack != null) {
                        // HeartbeatRunnable puts the caught FFCSException in msg.obj for code 2.
                        // If obj is null, the callback is skipped but the logout still happens.
                        FFCSException ffcsException = (FFCSException) msg.obj;
                        if(ffcsException != null){
                        	this.service.callBack.onException(ffcsException);
                        	
                        	Logger.debug("心跳异常：" +ffcsException.getMessage());
                        }
                    }
                    

                    this.service.logout(1, true, null);
                }
            } else {
                if (this.service.errorCount < 4) {
               
                    this.service.errorCount += 1;

                    Logger.debug("当前异常情况下的请求次数requestNum" + this.service.errorCount);
                } else {
                    if (this.service.callBack != null) {
                        this.service.callBack.onFail(AppProcessState.PLATFORM_APP_REGULAR_COMMUNICATION_FAULT);
                        
                        Logger.debug("平台和APP定时通信异常");
                    }

                    this.service.logout(1, true, null);
                }
            }
        } else {
            
            this.service.logout(1, true, null);
        }

        super.handleMessage(msg);
    }
}
