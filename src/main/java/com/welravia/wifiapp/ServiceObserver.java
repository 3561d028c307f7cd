package com.welravia.wifiapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welravia.wifiapp.communiction.LogoutTask;
import com.welravia.wifiapp.util.Logger;

import java.util.Iterator;

/**
 * Reacts to boot, shutdown and app-defined broadcasts. Every logout it starts goes through
 * logout(), which always passes 1.
 */
public class ServiceObserver extends BroadcastReceiver
{
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Boot and shutdown both log out unconditionally.
    if (paramIntent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
    {
      logout(1, paramContext, paramIntent);
    } else if (paramIntent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
    {
      logout(1, paramContext, paramIntent);
    } else if (paramIntent.getAction().equals("com.welravia.wifiapp.messageServiceObserver"))
    {
      boolean isExist = false;

      // Integer.MIN_VALUE is the default when no pid was stored, and it is treated as a dead
      // process.
      int i = PreferenceManager.getDefaultSharedPreferences(paramContext).getInt("pid", -2147483648);
      if (i == -2147483648)
      {
        Logger.error("程序进程pid为Integer.MIN_VALUE,因此插件进行下线操作.");
        logout(1, paramContext, paramIntent);
      } else
      {
        if (i != -2147483648)
        {
          // Logs out unless the stored pid matches a running process.
          Iterator<ActivityManager.RunningAppProcessInfo> localIterator = ((ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
          while (localIterator.hasNext())
          {
            int pid = localIterator.next().pid;
            if (i == pid)
            {
              isExist = true;
              break;
            }
          }
        }
        if (!isExist)
        {
          Logger.error("onlineservice所在的进程已经被关闭，因此插件进行下线操作.");
          logout(1, paramContext, paramIntent);
        }
      }
    } else
    {
      if (paramIntent.getAction().equals("com.welravia.wifiapp.onlineServiceBootAction"))
      {
        // go offline when the plugin process is not running
        boolean isProcessRunning = false;
        Iterator<ActivityManager.RunningAppProcessInfo> localIterator = ((ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
        while (localIterator.hasNext())
        {
          if ("com.android.plugin".equals(((ActivityManager.RunningAppProcessInfo)localIterator.next()).processName))
          {
            isProcessRunning = true;
            break;
          }
        }
        if (!isProcessRunning)
        {
          Logger.error("插件com.android.plugin 未运行,因此程序进行下线操作.");
          logout(1, paramContext, paramIntent);
          return;
        }
        return;
      }
      // Any other action forwards its pid extra, or Integer.MIN_VALUE if it is absent, to the core
      // service of this app's own package.
      int i = paramIntent.getIntExtra("pid", -2147483648);
      Intent localIntent = new Intent("com.welravia.wifiapp.service.CoreService");
      localIntent.setPackage(paramContext.getPackageName());
      localIntent.putExtra("pid", i);
      paramContext.startService(localIntent);
    }
  }

  /**
   * paramInt only reaches ServiceStopCallback.
   */
  final void logout(int paramInt, Context paramContext, Intent paramIntent)
  {
    Logger.error("正在下线...");
    LogoutTask loginTask = new LogoutTask(paramContext);
    loginTask.setCallback(new ServiceStopCallback(this, paramContext, paramIntent, paramInt));
    loginTask.execute(new String[0]);
  }
}
