/*
 * Handles the notice telling the platform the device is going offline, retried through
 * notifyPlatformOffline with the same listener and context. Logout through performLogout follows
 * directly on success, or after the third failed attempt. In the failed case a non-empty server
 * message also reaches the listener as an exception.
 */
package com.welravia.wifiapp;

import android.content.Context;

import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.ReportResult;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.FFCSException;

final class PlatformLogoutCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final CallbackListener listener;
  private final Context context;
  private final int retryCount;

  PlatformLogoutCallback(OnLineCommand owner, CallbackListener listener, Context context, int retryCount)
  {
    this.owner = owner;
    this.listener = listener;
    this.context = context;
    this.retryCount = retryCount;
  }

  public final void onEmpty()
  {
    OnLineCommand.logWarn("取消通知平台下线.");
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("通知平台下线成功.");
    OnLineCommand.performLogout(this.owner, this.listener, 1, this.context);
  }

  public final void onFailure(Object result)
  {
    OnLineCommand.logWarn("第" + this.retryCount + "次通知平台下线失败.");
    ReportResult ret = (ReportResult)result;
    if (this.retryCount < 3)
    {
      this.owner.notifyPlatformOffline(this.retryCount + 1, this.listener, this.context);
    }
    else
    {
      // Logout starts before the exception is delivered, and it gets the same listener, so the
      // listener may hear from both.
      OnLineCommand.performLogout(this.owner, this.listener, 1, this.context);
      if ((this.listener != null) && (ret.getMessage() != null) && (ret.getMessage().length() > 0))
        this.listener.onException(new FFCSException(ret.getMessage()));
    }
  }
}
