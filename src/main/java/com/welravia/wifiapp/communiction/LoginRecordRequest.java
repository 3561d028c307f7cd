/*
 * Reports a login record built from an ApAnalysisDto to the web service and returns the parsed
 * NotifyResult.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.information.ApAnalysisDto;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.WifiWebServiceClient;

import org.json.JSONException;

public final class LoginRecordRequest extends PortalLoginClient {
    private ApAnalysisDto info = null;

    public final void setInfo(ApAnalysisDto info) {
        this.info = info;
    }

    public final LoginResponse send() {
        // The result is created first, so every path, including errors, returns a non-null object.
        LoginResponse result = new NotifyResult();

        // Null info skips the request, and the caller gets an unparsed NotifyResult.
        if (info != null) {
            try {
                String content = WifiWebServiceClient.reportLoginRecord(info);

                result.parse(content);
            } catch (FFCSException e) {
                e.printStackTrace();

                result.setReplyMsg(e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();

                result.setReplyMsg(e.getMessage());
            }
        }

        return result;
    }
}
