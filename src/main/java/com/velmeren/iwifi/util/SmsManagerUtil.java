/*
 * Sends an SMS and tracks it in the system message store. sentMessage() first inserts the text
 * into the sent box with the SENDING type, then sends it split into parts with a broadcast
 * PendingIntent that carries the new row id. MessageStatusReceive later updates that row's type
 * from the send result, using the values held in Type.
 */
package com.velmeren.iwifi.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 短信工具类
 * 
 */
public class SmsManagerUtil {
    /**
     * Used for the content resolver and for the application context behind the PendingIntent.
     */
    private Context mContext;
    
    /**
     * 构造
     * @param context
     */
    public SmsManagerUtil(Context context) {
        mContext = context;
    }
    

    
    /**
     * 发送一条短信
     * 
     * @param recipient
     *            接受短信的电话号码
     * @param body
     *            短信内容
     */
    public void sentMessage(String recipient, String body) {
        // 必须填入有效地电话号码
        if (recipient == null || body == null) {
            // A null recipient or body sends nothing and inserts no row.
            return;
        }
        
        // 需要系统对象将消息存入消息表中
        ContentValues values = new ContentValues();
        // 存入目标地址
        values.put("address", recipient);
        // 存入消息的发送状态type
        values.put("type", Type.SENDING);
        // 存入短信息内容
        values.put("body", body);
        
        // 获得系统ContentResolver
        ContentResolver cr = mContext.getContentResolver();
        // 解析uri 
        Uri messageUri = Uri.parse("content://sms/sent");
        // 将该条消息存入消息数据库中
        // 返回值messageUri，为该条消息的URI
        messageUri = cr.insert(messageUri, values);
        
        // 获得主键_id
        int smsId = -1;
        // 如果返回值不为空则解析出该条消息的主键_id
        if (messageUri != null) {
            // parseId reads the row id from the end of the returned URI; if the insert returned
            // null, smsId stays -1 and that value is what the receiver gets.
            smsId = (int)ContentUris.parseId(messageUri);
        }
        
        // 监控短信发送
        Intent sentIntent = new Intent(MessageStatusReceive.ACTION_SMS_SENT);
        sentIntent.putExtra("smsId", smsId);
        // The row id as request code gives each message its own PendingIntent and extras.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext.getApplicationContext(), smsId,
                sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // 获得系统SmsManager唯一的实例
        SmsManager smsManager = SmsManager.getDefault();
        // 若短信息过长，将会分成多条
        ArrayList<String> divider = smsManager.divideMessage(body);
        
        // 将每条短信进行监控
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < divider.size(); i++) {
            // Every part gets the same PendingIntent, so each part's result triggers the same
            // status update.
            sentIntents.add(sentPI);
        }
        
        // 发送短信
        smsManager.sendMultipartTextMessage(recipient, null, divider, sentIntents, null);
    }
    
    /**
     * 内部类，存储消息状态
     * 
     */
    public static class Type {
        /**
         * 接受
         */
        public static final int IN = 1;
        
        /**
         * 发送成功
         */
        public static final int OUT = 2;
        
        /**
         * 正在发送
         */
        public static final int SENDING = 4;
        
        /**
         * 超时或移动网络关闭或无信号
         */
        public static final int RADIO_OFF = 6;
    }
}
