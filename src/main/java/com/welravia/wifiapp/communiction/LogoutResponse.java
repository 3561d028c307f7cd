/*
 * Parses a logout reply: the raw reply is always kept as the reply code, and only "0" marks it
 * parsed and successful.
 */
package com.welravia.wifiapp.communiction;

/**
 * 下线ChinaNet的结果："0" 表示已下线。
 */
public final class LogoutResponse extends LoginResponse {

    @Override
    public final boolean parse(String response) {
        setReplyCode(response);

        if ("0".equals(response)) {
            this.setParsed(true);
            return true;
        } else {
            setReplyMsg("下线ChinaNet失败");
            return false;
        }
    }
}
