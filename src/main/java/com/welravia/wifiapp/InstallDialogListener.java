package com.welravia.wifiapp;

import android.content.Context;

/**
 * 插件安装对话框，由调用方实现。SDK 在调用 showInstallConfirmDialog 前填好 context 和安装包路径 apkPath。
 */
public abstract class InstallDialogListener
{
  public Context context;
  public String apkPath;

  public abstract void showInstallConfirmDialog();
}
