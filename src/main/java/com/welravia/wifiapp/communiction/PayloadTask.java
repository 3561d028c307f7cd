/*
 * Runs a PayloadRequest in the background, using the first task parameter as the payload, so
 * execute must be given at least one string.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

public final class PayloadTask extends NetworkTask {
    private Context context;

    public PayloadTask(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginResponse result;
        PayloadRequest request = new PayloadRequest(context);

        request.setPayload(params[0]);

        result = request.send();
        setResponse(result);

        return true;
    }
}
