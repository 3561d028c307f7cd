/*
 * Logs in to the ChinaNet portal with the account, password and deviceId set beforehand, and
 * parses the portal's reply into the LoginResponseParser that send returns.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.FFCSException;

/**
 * 以账号、密码登陆ChinaNet门户，结果码由 LoginResponseParser 解析。
 */
public final class LoginRequest extends PortalLoginClient {
    private String account;
    private String password;
    /** 账号的域名，如 cw.fj.chntel.com */
    private String deviceId;

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final LoginResponse send() {
        LoginResponseParser result = new LoginResponseParser();

        try {
            result.parse(loginPortal(account, password, deviceId));
        } catch (FFCSException e) {
            e.printStackTrace();

            // A failed portal call does not throw; its exception message becomes the reply message
            // of the returned response instead.
            result.setReplyMsg(e.getMessage());
        }

        return result;
    }
}
