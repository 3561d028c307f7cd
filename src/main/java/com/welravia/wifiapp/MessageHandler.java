/*
 * Handles the delayed messages that DisconnectCallback posts: message 0 carrying a
 * DistributeResult continues account handling with false. Any other message, and a null payload,
 * is ignored.
 */
package com.welravia.wifiapp;

import android.os.Handler;
import android.os.Message;

import com.welravia.wifiapp.communiction.DistributeResult;

final class MessageHandler extends Handler
{
  final OnLineCommand owner;

  MessageHandler(OnLineCommand owner)
  {
    this.owner = owner;
  }

  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    if (msg.what == 0)
    {
      DistributeResult ret = (DistributeResult)msg.obj;
      if (ret != null)
        OnLineCommand.handleAccountResult(this.owner, ret, false);
    }
  }
}
