/*
 * Handles the notice telling the platform the device is online, which notifyOnlineResult sends
 * with an attempt number. Success marks the device online, tells the app callback, starts the
 * online service, runs a PlatformNoticeTask and sets the illegal flag. Up to three attempts are
 * made. After the third failure, any server message goes to the callback, the stored online state,
 * start flow and start time are reset, and the session is logged out.
 */
package com.welravia.wifiapp;

import com.welravia.wifiapp.communiction.NotifyResult;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.PrefsStore;

import unnamed.PlatformNoticeTask;

final class PlatformLoginCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final int retryCount;

  PlatformLoginCallback(OnLineCommand owner, int retryCount)
  {
    this.owner = owner;
    this.retryCount = retryCount;
  }

  public final void onEmpty()
  {
    OnLineCommand.logWarn("取消通知平台上线.");
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("通知平台上线成功.");
    PrefsStore.setOnline(this.owner.context, true);
    if (this.owner.callback != null)
      this.owner.callback.onSucc();
    this.owner.startOnlineService();
    new PlatformNoticeTask(this.owner.context).execute();
    PrefsStore.setIllegal(this.owner.context, true);
  }

  public final void onFailure(Object result)
  {
    OnLineCommand.logWarn("第" + this.retryCount + "次通知平台上线失败.");
    NotifyResult ret = (NotifyResult)result;
    // DispatchLoginCallback begins at 1, so attempts 1, 2 and 3 run.
    if (this.retryCount < 3)
    {
      this.owner.notifyOnlineResult(this.retryCount + 1);
    }
    else
    {
      // With an empty message the callback is not told anything, unlike AccountRequestCallback,
      // which falls back to a fail code.
      if ((this.owner.callback != null) && (ret.getMessage() != null) && (ret.getMessage().length() > 0))
        this.owner.callback.onException(new FFCSException(ret.getMessage()));
      PrefsStore.setOnline(this.owner.context, false);
      PrefsStore.setStartFlow(this.owner.context, 0L);
      PrefsStore.setStartTime(this.owner.context, 0L);
      OnLineCommand.performLogout(this.owner, null, 1, this.owner.context);
    }
  }
}
