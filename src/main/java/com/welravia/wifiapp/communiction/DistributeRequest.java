/*
 * Builds an account-distribution call. Callers set the data string and timestamp, then send()
 * passes them, along with the device's IP and MAC address, to
 * WifiWebServiceClient.distributeAccount. The returned account is wrapped in a DistributeResult. A
 * failure comes back as the exception message in the reply message instead of being thrown.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.NetworkUtils;
import com.welravia.wifiapp.util.WifiWebServiceClient;

public final class DistributeRequest extends PortalLoginClient {
    private String action = "distributeRequest";
    private String data;
    private long timestamp;
    private Context context;

    public DistributeRequest(Context context) {
        // If the setters are never called, empty data and a zero timestamp are what get sent.
        this.data = "";
        this.timestamp = 0L;
        this.context = context;
    }
    


    public final void setData(String data) {
        this.data = data;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final LoginResponse send() {
        DistributeResult result = new DistributeResult();

        try {
            result.setResult(WifiWebServiceClient.distributeAccount(data, timestamp,NetworkUtils.getIpAddress(context),NetworkUtils.getMacAddress(context)));
        } catch (FFCSException e) {
            e.printStackTrace();

            result.setReplyMsg(e.getMessage());
        }

        return result;
    }
}
