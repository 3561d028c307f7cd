/*
 * Receives system and app broadcasts and decides whether to log the device offline or start the
 * core service. Boot and shutdown always log out. The observer action logs out when the pid saved
 * in default shared preferences is missing or not among running processes. The online-service boot
 * action logs out when no process named com.android.plugin is running. Every other action starts
 * CoreService in this package with the intent's pid. Logout runs a LogoutTask whose
 * ServiceStopCallback receives this receiver, context, intent and attempt number.
 */
package com.welravia.wifiapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welravia.wifiapp.communiction.LogoutTask;
import com.welravia.wifiapp.util.Logger;

import java.util.Iterator;

public class ServiceObserver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
    {
      logout(1, context, intent);
    } else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
    {
      logout(1, context, intent);
    } else if (intent.getAction().equals("com.welravia.wifiapp.messageServiceObserver"))
    {
      boolean isExist = false;

      // Integer.MIN_VALUE stands for a pid that was never stored, and the absent case is treated
      // like a dead process.
      int storedPid = PreferenceManager.getDefaultSharedPreferences(context).getInt("pid", Integer.MIN_VALUE);
      if (storedPid == Integer.MIN_VALUE)
      {
        Logger.error("程序进程pid为Integer.MIN_VALUE,因此插件进行下线操作.");
        logout(1, context, intent);
      } else
      {
        if (storedPid != Integer.MIN_VALUE)
        {
          // Scans the running processes and sets isExist only on an exact pid match; an empty list
          // therefore leads to logout.
          Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
          while (iterator.hasNext())
          {
            int pid = iterator.next().pid;
            if (storedPid == pid)
            {
              isExist = true;
              break;
            }
          }
        }
        if (!isExist)
        {
          Logger.error("onlineservice所在的进程已经被关闭，因此插件进行下线操作.");
          logout(1, context, intent);
        }
      }
    } else
    {
      if (intent.getAction().equals("com.welravia.wifiapp.onlineServiceBootAction"))
      {
        // go offline when the plugin process is not running
        boolean isProcessRunning = false;
        // Matches by process name, not pid; the first match stops the scan.
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
        while (iterator.hasNext())
        {
          if ("com.android.plugin".equals(iterator.next().processName))
          {
            isProcessRunning = true;
            break;
          }
        }
        if (!isProcessRunning)
        {
          Logger.error("插件com.android.plugin 未运行,因此程序进行下线操作.");
          logout(1, context, intent);
          return;
        }
        return;
      }
      // Any other action forwards its pid extra, or Integer.MIN_VALUE if it is absent, to the core
      // service of this app's own package.
      int pid = intent.getIntExtra("pid", Integer.MIN_VALUE);
      Intent serviceIntent = new Intent("com.welravia.wifiapp.service.CoreService");
      serviceIntent.setPackage(context.getPackageName());
      serviceIntent.putExtra("pid", pid);
      context.startService(serviceIntent);
    }
  }

  /**
   * retryCount only reaches ServiceStopCallback.
   */
  final void logout(int retryCount, Context context, Intent intent)
  {
    Logger.error("正在下线...");
    LogoutTask logoutTask = new LogoutTask(context);
    logoutTask.setCallback(new ServiceStopCallback(this, context, intent, retryCount));
    // Executes with an empty argument array; the outcome is handled by ServiceStopCallback.
    logoutTask.execute(new String[0]);
  }
}
