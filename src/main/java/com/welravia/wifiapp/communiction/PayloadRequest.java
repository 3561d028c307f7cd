/*
 * Sends the payload string to WifiWebServiceClient.reportAppUserId and parses the textual reply
 * with PlainResult, so only "true" counts as success. An FFCSException is kept as the reply
 * message. The payload stays empty if setPayload is never called.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.WifiWebServiceClient;

public final class PayloadRequest extends PortalLoginClient {
    private Context context;
    private String payload;

    public PayloadRequest(Context context) {
        this.payload = "";
        this.context = context;
    }

    public final LoginResponse send() {
        PlainResult result = new PlainResult();

        try {
            String response = String.valueOf(WifiWebServiceClient.reportAppUserId(payload));
            
            result.parse(response);
        } catch (FFCSException e) {
            e.printStackTrace();
            
            result.setReplyMsg(e.getMessage());
        }

        return result;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }
}
