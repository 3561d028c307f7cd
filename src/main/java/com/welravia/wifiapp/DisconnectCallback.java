/*
 * Continues the switch from the public account to a distributed account once requestLogout reports
 * back. Every outcome ends by passing the stored DistributeResult to handleAccountResult with
 * false. On failure or exception that call is held back until at least 2000 ms after
 * owner.lastTime, the moment of the public login. The hold-back works by posting message 0 to
 * loginHandler, and MessageHandler makes the same call when that message arrives.
 */
package com.welravia.wifiapp;

import android.os.Message;

import com.welravia.wifiapp.communiction.CallbackListener;
import com.welravia.wifiapp.communiction.DistributeResult;
import com.welravia.wifiapp.util.FFCSException;

final class DisconnectCallback
  implements CallbackListener
{
  final AccountRequestCallback owner;
  private final DistributeResult request;

  DisconnectCallback(AccountRequestCallback owner, DistributeResult request)
  {
    this.owner = owner;
    this.request = request;
  }

  public final void onException(FFCSException ex)
  {
    OnLineCommand.logWarn("断开公共账号连接异常!异常信息为:" + ex.getMessage());
    // connect with the distributed account no sooner than 2 seconds after the public account login
    long diff = System.currentTimeMillis() - this.owner.owner.lastTime;
    // Worked case: public login 500 ms ago gives diff 500, so the message is delayed 1500 ms; a
    // diff of 2000 or more proceeds at once.
    if (diff < 2000L)
    {
      Message msg = new Message();
      msg.what = 0;
      msg.obj = this.request;
      this.owner.owner.loginHandler.sendMessageDelayed(msg, 2000L - diff);
    }
    else
    {
      OnLineCommand.handleAccountResult(this.owner.owner, this.request, false);
    }
  }

  public final void onFail(String info)
  {
    OnLineCommand.logWarn("断开公共账号连接失败!");
    long diff = System.currentTimeMillis() - this.owner.owner.lastTime;
    if (diff < 2000L)
    {
      Message msg = new Message();
      msg.what = 0;
      msg.obj = this.request;
      this.owner.owner.loginHandler.sendMessageDelayed(msg, 2000L - diff);
    }
    else
    {
      OnLineCommand.handleAccountResult(this.owner.owner, this.request, false);
    }
  }

  /**
   * After a clean logout no delay is applied, even if the public login was less than 2000 ms ago.
   */
  public final void onSucc(String info)
  {
    OnLineCommand.logDebug("成功断开公共账号连接!是公共账号登陆的，开始以普通账号连接!");
    OnLineCommand.handleAccountResult(this.owner.owner, this.request, false);
  }
}
