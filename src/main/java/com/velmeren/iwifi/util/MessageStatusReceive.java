/*
 * Receives the sent-status broadcast that SmsManagerUtil attaches to each outgoing message and
 * writes the result into that message's row in the sent box, matched by the smsId extra.
 */
package com.velmeren.iwifi.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

/**
 * 广播接收者,该类完成对短信发送状态的监控和处理
 */
public class MessageStatusReceive extends BroadcastReceiver {
    // 发送状态Action
    public static final String ACTION_SMS_SENT = "com.velmeren.iwifi.util.messagestatusreceive";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // 从intent中取出发送message的Action
        String action = intent.getAction();
        // 获得当前message的_id主键
        int smsId = intent.getIntExtra("smsId", 0);
        // Stays empty unless the code is one of the two handled below, and an empty set skips the
        // update.
        ContentValues values = new ContentValues();
        // 判断Action是否为发送状态的Action
        
        if (ACTION_SMS_SENT.equals(action)) {
            // 获得当前message的发送状态
            int message_type = getResultCode();
            // Every part of a long message carries the same PendingIntent, so this can run once
            // per part, and each run overwrites the type.
            switch (message_type) {
                case Activity.RESULT_OK:
                    // 短信发送成功
                    values.put("type", SmsManagerUtil.Type.OUT);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    // 移动网络关闭
                    values.put("type", SmsManagerUtil.Type.RADIO_OFF);
                    break;
                // Any other result code leaves the row at the SENDING type written when the
                // message was inserted.
                default:
                    break;
            }
            // 当contentValue不为空时，修改状态（即回调）
            if (values.size() > 0) {
                // 通过消息的状态type和主键_id，修改消息的状态
                context.getContentResolver().update(Uri.parse("content://sms/sent"), values,
                        "_id = " + smsId, null);
            }
        }
    }
}
