/*
 * Handles the result of one logout attempt made by ServiceObserver. On success, or on a failure
 * once retryCount reaches 10, it marks the app offline and not illegal in PrefsStore and stops
 * CoreService. On an earlier failure it asks the observer to log out again with retryCount plus
 * one. onEmpty does nothing, so an empty result neither retries nor stops the service.
 */
package com.welravia.wifiapp;

import android.content.Context;
import android.content.Intent;

import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.service.CoreService;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.PrefsStore;

/**
 * ServiceObserver 的下线结果：失败时每秒重试一次，共10次；结束后清除在线状态并停止 CoreService。
 */
final class ServiceStopCallback
  implements TaskCallback
{
  final ServiceObserver observer;
  private final Context context;
  private final Intent intent;
  private final int retryCount;

  ServiceStopCallback(ServiceObserver observer, Context context, Intent intent, int retryCount)
  {
    this.observer = observer;
    this.context = context;
    this.intent = intent;
    this.retryCount = retryCount;
  }

  public final void onEmpty()
  {
  }

  public final void onSuccess(Object result)
  {
    Logger.debug("下线成功");
    stopService();
  }

  public final void onFailure(Object result)
  {
    Logger.error("第" + this.retryCount + "次下线失败.");
    // Failures with retryCount below 10 retry, and at 10 the service is stopped. Starting from 1,
    // this gives ten attempts.
    if (this.retryCount < 10)
    {
      try
      {
        // The sleep blocks the callback's thread for one second before the next attempt.
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      this.observer.logout(this.retryCount + 1, this.context, this.intent);
    }
    else
    {
      stopService();
    }
  }

  private void stopService()
  {
    PrefsStore.setOnline(this.context, false);
    PrefsStore.setIllegal(this.context, false);
    this.context.stopService(new Intent(this.context, CoreService.class));
  }
}
