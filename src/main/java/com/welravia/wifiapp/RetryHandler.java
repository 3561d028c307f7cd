/*
 * Runs delayed login retries on the handler's thread, choosing on msg.what which OnLineCommand
 * call to make. Other what values do nothing. An FFCSException from any retry is logged and passed
 * to owner.callback when one is set, and it is never rethrown.
 */
package com.welravia.wifiapp;

import android.os.Handler;
import android.os.Message;

import com.welravia.wifiapp.util.FFCSException;

/**
 * 登陆失败后的延时重试：what 0 重新以公共账号登陆，what 1 以同一分发账号再登陆，
 * what 2 分发账号多次失败后重新向平台请求账号。
 */
final class RetryHandler extends Handler
{
  final OnLineCommand owner;

  RetryHandler(OnLineCommand owner)
  {
    this.owner = owner;
  }

  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    try
    {
      if (msg.what == 0)
      {
        this.owner.loginWithCommonAccount();
      }
      else if (msg.what == 1)
      {
        this.owner.loginWithAccount(this.owner.accountInfo.getAccount(), this.owner.accountInfo.getPassword(), this.owner.accountInfo.getAccountId());
      }
      else if (msg.what == 2)
      {
        this.owner.requestAccount(1, false);
      }
    }
    catch (FFCSException e)
    {
      e.printStackTrace();
      OnLineCommand.logWarn(e.getMessage());
      if (this.owner.callback != null)
        this.owner.callback.onException(e);
    }
  }
}
