/*
 * Relays the result of setting the end-user ID to an optional listener. Success sends a fixed
 * message, failure sends the server message from the PlainResult, and cancellation does nothing.
 */
package com.welravia.wifiapp;

import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.PlainResult;
import com.welravia.wifiapp.communiction.TaskCallback;

final class UserIdCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final CallbackListener listener;

  UserIdCallback(OnLineCommand owner, CallbackListener listener)
  {
    this.owner = owner;
    this.listener = listener;
  }

  public final void onEmpty()
  {
  }

  public final void onSuccess(Object result)
  {
    if (this.listener != null)
      this.listener.onSucc("设置最终用户ID成功");
  }

  public final void onFailure(Object result)
  {
    if (this.listener != null)
    {
      PlainResult ret = (PlainResult)result;
      this.listener.onFail(ret.getMessage());
    }
  }
}
