/*
 * Sends the flow statistics report through WifiWebServiceClient.logoff and parses the textual
 * reply with ReportResult.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.information.FlowStatDto;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.WifiWebServiceClient;

public final class ReportRequest extends PortalLoginClient {
    private FlowStatDto report = null;

    public final void setReport(FlowStatDto report) {
        this.report = report;
    }

    public final LoginResponse send() {
        ReportResult result = new ReportResult();

        // Without a report, no call is made and the empty, unparsed result is returned, which
        // NetworkTask reports through onFailure.
        if (report != null) {
            try {
                String response = String.valueOf(WifiWebServiceClient.logoff(report));

                result.parse(response);
            } catch (FFCSException e) {
                e.printStackTrace();

                result.setReplyMsg(e.getMessage());
            }
        }

        return result;
    }
}
