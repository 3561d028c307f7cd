/*
 * Listens for package-added broadcasts and acts once the plugin package appears. It then
 * unregisters itself and launches the plugin activity with this app's pid, package name and
 * activity name. Finally it logs in again with the account held in the owning OnLineCommand. The
 * receiver is one-shot: after it fires, owner.packageReceiver is cleared.
 */
package com.welravia.wifiapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 插件 com.android.plugin 安装完成后启动插件，并以安装前保存的分发账号登陆。
 */
final class PackageAddedReceiver extends BroadcastReceiver
{
  final OnLineCommand owner;

  PackageAddedReceiver(OnLineCommand owner)
  {
    this.owner = owner;
  }

  public final void onReceive(Context receiverContext, Intent added)
  {
    // Broadcasts for other packages are ignored. The scheme-specific part of the package URI is
    // the package name.
    if (added.getData() == null || !"com.android.plugin".equals(added.getData().getSchemeSpecificPart()))
      return;
    OnLineCommand.logDebug("插件安装完成.");
    Context context = this.owner.context;
    context.unregisterReceiver(this);
    this.owner.packageReceiver = null;
    Intent intent = new Intent();
    intent.setComponent(new ComponentName("com.android.plugin", "com.android.plugin.PluginActivity"));
    intent.setAction("android.intent.action.VIEW");
    String packageName = context.getPackageName();
    intent.putExtra("pid", android.os.Process.myPid());
    intent.putExtra("packagename", packageName);
    // The activity extra names the owner context's class under the app package name.
    intent.putExtra("activity", packageName + "." + context.getClass().getSimpleName());
    context.startActivity(intent);
    // Login runs after the plugin is started and uses the accountInfo that the owner saved
    // earlier.
    this.owner.loginWithAccount(this.owner.accountInfo.getAccount(), this.owner.accountInfo.getPassword(), this.owner.accountInfo.getAccountId());
  }
}
