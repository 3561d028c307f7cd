/*
 * Callback contract with three outcomes: success text, failure text or an FFCSException.
 */
package com.welravia.wifiapp.communiction;

import com.welravia.wifiapp.util.FFCSException;

/**
 * 操作结果回调：成功、失败或异常。
 */
public interface CallbackListener {
    public void onSucc(String info);

    public void onFail(String info);

    public void onException(FFCSException e);
}
