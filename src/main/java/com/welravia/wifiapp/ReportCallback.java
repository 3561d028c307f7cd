/*
 * Handles the upload of the SDK operation log and login records. Success deletes the local records
 * through clearLocalRecords with the stored context. Failure only logs a non-empty message, so the
 * records stay stored.
 */
package com.welravia.wifiapp;

import android.content.Context;

import com.welravia.wifiapp.communiction.RecordsResult;
import com.welravia.wifiapp.communiction.TaskCallback;

final class ReportCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final Context context;

  ReportCallback(OnLineCommand owner, Context context)
  {
    this.owner = owner;
    this.context = context;
  }

  public final void onEmpty()
  {
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("上报SDK操作日志和登陆信息成功...");
    OnLineCommand.clearLocalRecords(this.context);
  }

  public final void onFailure(Object result)
  {
    RecordsResult ret = (RecordsResult)result;
    String message = ret.getMessage();
    if ((message != null) && (message.length() > 0))
      OnLineCommand.logWarn(ret.getMessage());
  }
}
