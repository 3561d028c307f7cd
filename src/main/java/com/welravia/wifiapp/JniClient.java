/*
 * Loads the native library facade when the class initializes and exposes one native method.
 */
package com.welravia.wifiapp;

public class JniClient
{
  static int SDK_SIGNATURE = 972385604;

  static
  {
    System.loadLibrary("facade");
  }

  public static native Object[] DEString();
}
