/*
 * Result of the logoff report. It is marked parsed only when the reply text reads "true", ignoring
 * case; otherwise parse returns false.
 */
package com.welravia.wifiapp.communiction;

public final class ReportResult extends LoginResponse {


    @Override
    public final boolean parse(String response) {
        // WifiWebServiceClient 返回的是布尔结果的文本，"true" 为成功
        if (Boolean.parseBoolean(response)) {
            this.setParsed(true);
            return true;
        }
        return false;
    }
}
