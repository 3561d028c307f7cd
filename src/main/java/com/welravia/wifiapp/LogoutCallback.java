/*
 * Handles the result of owner.requestLogout during the switch away from the public account.
 * Success notifies the optional listener and clears the stored online flag. Failure sleeps one
 * second on the thread delivering the callback, then retries with the next attempt number. When
 * attempt 10 fails, the listener gets the server message, and the account, IP and MAC are logged.
 */
package com.welravia.wifiapp;

import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.LogoutResponse;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.NetworkUtils;
import com.welravia.wifiapp.util.PrefsStore;

final class LogoutCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final CallbackListener listener;
  private final int retryCount;

  LogoutCallback(OnLineCommand owner, CallbackListener listener, int retryCount)
  {
    this.owner = owner;
    this.listener = listener;
    this.retryCount = retryCount;
  }

  public final void onEmpty()
  {
  }

  public final void onSuccess(Object result)
  {
    if (this.listener != null)
      this.listener.onSucc("下线成功");
    PrefsStore.setOnline(this.owner.context, false);
  }

  public final void onFailure(Object result)
  {
    LogoutResponse ret = (LogoutResponse)result;
    OnLineCommand.logWarn("下线失败");
    // AccountRequestCallback starts at 1, so attempts 1 through 10 run before giving up.
    if (this.retryCount < 10)
    {
      try
      {
        Thread.sleep(1000L);
        this.owner.requestLogout(this.listener, this.retryCount + 1);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
        this.owner.requestLogout(this.listener, this.retryCount + 1);
      }
    }
    else
    {
      if (this.listener != null)
        this.listener.onFail(ret.getMessage());
      String ipAddress = NetworkUtils.getIpAddress(this.owner.context);
      String macAddress = NetworkUtils.getMacAddress(this.owner.context);
      OnLineCommand.logWarn("公共账号:" + this.owner.accountInfo.getAccount() + "IP:" + ipAddress + "MAC地址:" + macAddress + "登出ChinaNet失败");
    }
  }
}
