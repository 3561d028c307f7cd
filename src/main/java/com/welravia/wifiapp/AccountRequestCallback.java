/*
 * Handles the outcome of an account request from OnLineCommand.requestAccount, keeping the attempt
 * number and force flag so a failure can repeat the same request. On success it stores the
 * returned accounts, resets the distributed-account counters and pings the platform. It then
 * either logs out the current session through a DisconnectCallback, which continues the login
 * afterwards, or hands the result straight to handleAccountResult. Once the last attempt fails, it
 * reports to the app callback and logs out.
 */
package com.welravia.wifiapp;

import com.welravia.wifiapp.communiction.DistributeResult;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.communiction.TaskCallback;
import com.welravia.wifiapp.util.AppProcessState;
import com.welravia.wifiapp.util.AppUtils;
import com.welravia.wifiapp.util.FFCSException;

final class AccountRequestCallback
  implements TaskCallback
{
  final OnLineCommand owner;
  private final int retryCount;
  private final boolean force;

  AccountRequestCallback(OnLineCommand owner, int retryCount, boolean force)
  {
    this.owner = owner;
    this.retryCount = retryCount;
    this.force = force;
  }

  public final void onEmpty()
  {
    OnLineCommand.logWarn("取消请求账号.");
    OnLineCommand.cancelAccountRequest();
  }

  public final void onSuccess(Object result)
  {
    OnLineCommand.logDebug("请求账号成功.");
    DistributeResult ret = (DistributeResult)result;
    this.owner.saveCommonAccounts(ret);
    // Both counters start again for each new batch of accounts; DispatchLoginCallback increments
    // them once per login result.
    this.owner.distRxCount = 0;
    this.owner.distTxCount = 0;
    this.owner.platformState = AppUtils.ping(ServerUrls.getServerIp(), "平台");
    // 0: currently connected through the public account, which must be dropped first
    if (this.owner.platformState == 0)
    {
      OnLineCommand.logDebug("获取到普通账号后，先断开公共账号的连接!");
      this.owner.requestLogout(new DisconnectCallback(this, ret), 1);
    }
    else
    {
      OnLineCommand.logDebug("当不是公共账号登陆的或者不可以上网,开始以普通账号连接!");
      OnLineCommand.handleAccountResult(this.owner, ret, true);
    }
  }

  public final void onFailure(Object result)
  {
    OnLineCommand.logWarn("第" + this.retryCount + "次请求账号失败.");
    // PublicAccountLoginCallback starts the chain at 1, so attempts 1, 2 and 3 run; the failure of
    // attempt 3 ends the retries.
    if (this.retryCount < 3)
    {
      this.owner.requestAccount(this.retryCount + 1, this.force);
    }
    else
    {
      DistributeResult ret = (DistributeResult)result;
      if (this.owner.callback != null)
      {
        // A non-empty server message is passed on as an exception; otherwise a generic
        // socket-connection failure code is reported.
        if ((ret.getMessage() != null) && (ret.getMessage().length() > 0))
          this.owner.callback.onException(new FFCSException(ret.getMessage()));
        else
          this.owner.callback.onFail(AppProcessState.PLATFORM_SOCKET_CONNECTION_ERROR);
      }
      // Logout always follows the final failure, whether or not a callback is set, and starts at
      // attempt 1.
      OnLineCommand.performLogout(this.owner, null, 1, this.owner.context);
    }
  }
}
