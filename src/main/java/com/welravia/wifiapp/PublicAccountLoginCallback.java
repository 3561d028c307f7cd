/*
 * Handles login with the shared public account, the step before distributed accounts are
 * requested. Success stamps lastTime, updates login state, counts the login in commonRxCount,
 * reports usage and requests accounts from attempt 1 with force set. DisconnectCallback later uses
 * lastTime to space out the next login. Failure counts in commonTxCount and passes the result code
 * to handleLoginFailure flagged as public.
 */
package com.welravia.wifiapp;

import android.os.Message;

import com.welravia.wifiapp.communiction.LoginResponseParser;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.FFCSException;

final class PublicAccountLoginCallback
  implements TaskCallback
{
  final OnLineCommand owner;

  PublicAccountLoginCallback(OnLineCommand owner)
  {
    this.owner = owner;
  }

  public final void onEmpty()
  {
    OnLineCommand.logWarn("取消公共账号登陆.");
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("公共账号登陆成功");
    // Set before anything else so the 2000 ms spacing in DisconnectCallback measures from this
    // login.
    this.owner.lastTime = System.currentTimeMillis();
    OnLineCommand.updateLoginState(this.owner);
    this.owner.commonRxCount = (1 + this.owner.commonRxCount);
    this.owner.reportCommonUsage();
    this.owner.requestAccount(1, true);
    // The counters are reset after requestAccount is started; AccountRequestCallback resets them
    // again once accounts arrive.
    this.owner.distRxCount = 0;
    this.owner.distTxCount = 0;
  }

  public final void onFailure(Object result)
  {
    LoginResponseParser ret = (LoginResponseParser)result;
    OnLineCommand.logWarn("公共账号登陆失败后的处理情况.");
    this.owner.commonTxCount = (1 + this.owner.commonTxCount);
    try
    {
      Message msg = new Message();
      msg.arg1 = ret.getResultCode();
      OnLineCommand.getInstance().handleLoginFailure(msg, true);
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
