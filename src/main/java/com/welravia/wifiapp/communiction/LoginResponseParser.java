/*
 * Parses a login reply that is a bare integer result code. An empty reply throws FFCSException,
 * and only code 0 marks the response parsed and returns true.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.FFCSException;

/**
 * 解析登陆ChinaNet接口返回的结果码。
 */
public final class LoginResponseParser extends LoginResponse {

    private int resultCode;

    public final int getResultCode() {
        return this.resultCode;
    }

    @Override
    public final boolean parse(String xmlResponse) throws FFCSException {
        if (xmlResponse == null || xmlResponse.length() <= 0) {
            throw new FFCSException("登陆ChinaNet接口返回为空!");
        }

        // The code is stored before it is checked, so getResultCode still reports it when parse
        // returns false.
        this.resultCode = Integer.parseInt(xmlResponse);

        if (this.resultCode == 0) {
            this.setParsed(true);
            return true;
        } else {
            return false;
        }
    }
}
