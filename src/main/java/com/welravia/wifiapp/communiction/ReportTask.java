/*
 * Runs a ReportRequest for the FlowStatDto set before execute and stores its result for
 * NetworkTask. If no report was set, the result stays unparsed and the callback gets onFailure.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

import com.welravia.wifiapp.information.FlowStatDto;

public final class ReportTask extends NetworkTask {
    private FlowStatDto report = null;

    public ReportTask(Context context) {
        super(context);
    }

    public final void setReport(FlowStatDto report) {
        this.report = report;
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginResponse result;
        ReportRequest request = new ReportRequest();
        
        request.setReport(report);
        
        result = request.send();
        setResponse(result);
        
        return true;
    }
}
