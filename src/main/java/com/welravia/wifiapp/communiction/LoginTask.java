/*
 * Runs a LoginRecordRequest for the ApAnalysisDto set beforehand, on the AsyncTask background
 * thread. The response is stored for NetworkTask.handleResult to report. doRequest ignores its
 * parameters and always returns true.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

import com.welravia.wifiapp.information.ApAnalysisDto;

public final class LoginTask extends NetworkTask {
    private ApAnalysisDto info = null;

    public LoginTask(Context context) {
        super(context);
    }

    public final void setInfo(ApAnalysisDto info) {
        this.info = info;
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginResponse result;
        LoginRecordRequest request = new LoginRecordRequest();

        request.setInfo(info);

        result = request.send();
        setResponse(result);

        return true;
    }
}
