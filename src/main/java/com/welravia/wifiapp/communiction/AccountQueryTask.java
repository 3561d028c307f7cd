/*
 * Network task that sends a DistributeRequest carrying the appKey and stores the reply with
 * setResponse.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

/**
 * 向平台请求账号，结果为 DistributeResult。params[0] 为 appKey。
 */
public final class AccountQueryTask extends NetworkTask {
    private Context context;

    public AccountQueryTask(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LoginResponse result;
        DistributeRequest request = new DistributeRequest(context);

        // params must hold at least one element, or this line throws
        // ArrayIndexOutOfBoundsException.
        request.setData(params[0]);

        result = request.send();
        setResponse(result);

        // Always returns true, so success is judged from the stored response and not from this
        // flag.
        return true;
    }
}
