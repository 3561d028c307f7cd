/*
 * Callback the app implements to learn the outcome of going online: success, failure code, a text
 * message or an exception.
 */
package com.welravia.wifiapp;

import com.welravia.wifiapp.util.FFCSException;

public abstract interface OnLineCallBack
{
  public abstract void onSucc();

  public abstract void onFail(int code);

  public abstract void onMessage(String message);

  public abstract void onException(FFCSException exception);
}
