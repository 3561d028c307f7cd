/*
 * Runs the logout as a NetworkTask: doRequest parses the reply of checkConnectivity into a
 * LogoutResponse and stores it, always returning true, so the outcome is read from that response.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;

/**
 * 下线ChinaNet：请求 PortalConfig.logoutUrl，结果为 LogoutResponse。params 不使用。
 */
public final class LogoutTask extends NetworkTask {

    public LogoutTask(Context context) {
        super(context);
    }

    @Override
    protected final Boolean doRequest(String... params) {
        LogoutResponse result = new LogoutResponse();
        PortalLoginClient client = new PortalLoginClient() {
        };

        result.parse(client.checkConnectivity());
        setResponse(result);

        return true;
    }
}
