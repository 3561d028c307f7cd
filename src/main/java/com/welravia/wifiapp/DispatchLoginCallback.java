/*
 * Handles the result of logging in with a distributed account. Success confirms online state to
 * the platform from attempt 1, updates login state, counts the login in distRxCount, reports usage
 * and queries the platform. Failure counts in distTxCount and passes the server result code to
 * handleLoginFailure with false, whereas the public-account path passes true.
 */
package com.welravia.wifiapp;

import android.os.Message;

import com.welravia.wifiapp.communiction.LoginResponseParser;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.FFCSException;

final class DispatchLoginCallback
  implements TaskCallback
{
  final OnLineCommand owner;

  DispatchLoginCallback(OnLineCommand owner)
  {
    this.owner = owner;
  }

  public final void onEmpty()
  {
    OnLineCommand.logWarn("取消以分发账号登陆.");
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("分发账号登陆成功");
    this.owner.notifyOnlineResult(1);
    OnLineCommand.updateLoginState(this.owner);
    this.owner.distRxCount = (1 + this.owner.distRxCount);
    this.owner.reportDistributionUsage();
    this.owner.queryPlatform(this.owner.context);
  }

  public final void onFailure(Object result)
  {
    LoginResponseParser ret = (LoginResponseParser)result;
    OnLineCommand.logWarn("分发账号登陆失败后的处理情况.");
    this.owner.distTxCount = (1 + this.owner.distTxCount);
    try
    {
      Message msg = new Message();
      msg.arg1 = ret.getResultCode();
      // Goes through the singleton, not owner; an FFCSException thrown there is logged and
      // forwarded to the app callback when one is set.
      OnLineCommand.getInstance().handleLoginFailure(msg, false);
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
