/*
 * Handles each performLogout attempt, keeping listener, context and attempt number so a retry
 * repeats the same call. Success notifies the listener, clears the online flag, stops the owner's
 * online service when context and intent both exist, and clears the illegal flag. Failure waits
 * one second and retries up to attempt 10. After that it reports the server message, logs the
 * account with IP and MAC, clears the illegal flag when a context is present, and clears the
 * online flag only when a loginChecker is set.
 */
package com.welravia.wifiapp;

import android.content.Context;

import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.LogoutResponse;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.NetworkUtils;
import com.welravia.wifiapp.util.PrefsStore;

final class LogoutRetryCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final CallbackListener listener;
  private final Context context;
  private final int retryCount;

  LogoutRetryCallback(OnLineCommand owner, CallbackListener listener, Context context, int retryCount)
  {
    this.owner = owner;
    this.listener = listener;
    this.context = context;
    this.retryCount = retryCount;
  }

  public final void onEmpty()
  {
    OnLineCommand.logWarn("取消下线.");
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("下线成功");
    if (this.listener != null)
      this.listener.onSucc("下线成功");
    PrefsStore.setOnline(this.context, false);
    // stopService needs both a context and the intent that started the service; if either is null
    // the service is left running.
    if ((this.context != null) && (this.owner.serviceIntent != null))
      this.context.stopService(this.owner.serviceIntent);
    if (this.context != null)
      PrefsStore.setIllegal(this.context, false);
  }

  public final void onFailure(Object result)
  {
    OnLineCommand.logWarn("第" + this.retryCount + "次下线失败.");
    LogoutResponse ret = (LogoutResponse)result;
    OnLineCommand.logWarn("下线失败");
    // Callers start at 1, so attempts 1 through 10 run; each retry blocks the delivering thread
    // for 1000 ms first.
    if (this.retryCount < 10)
    {
      try
      {
        Thread.sleep(1000L);
        OnLineCommand.performLogout(this.owner, this.listener, this.retryCount + 1, this.context);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
        OnLineCommand.performLogout(this.owner, this.listener, this.retryCount + 1, this.context);
      }
    }
    else
    {
      if (this.listener != null)
        this.listener.onFail(ret.getMessage());
      if (this.context != null)
      {
        String ipAddress = NetworkUtils.getIpAddress(this.context);
        String macAddress = NetworkUtils.getMacAddress(this.context);
        OnLineCommand.logWarn("分发账号:" + this.owner.accountInfo.getAccount() + "IP:" + ipAddress + "MAC地址:" + macAddress + "登出ChinaNet失败");
        PrefsStore.setIllegal(this.context, false);
      }
      // Without a loginChecker the stored online flag keeps its previous value after a final
      // failure.
      if (this.owner.loginChecker != null)
      {
        PrefsStore.setOnline(this.context, false);
      }
    }
  }
}
