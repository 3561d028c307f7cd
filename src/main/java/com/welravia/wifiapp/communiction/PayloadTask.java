package com.welravia.wifiapp.communiction;

import android.content.Context;

public final class PayloadTask extends NetworkTask {
    private Context context4;

    public PayloadTask(Context context) {
        super(context);

        context4 = context;
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginResponse result;
        PayloadRequest request = new PayloadRequest(context4);

        request.setPayload(params[0]);

        result = request.createHttpClient();
        setResponse(result);

        return true;
    }
}
