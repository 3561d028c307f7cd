/*
 * Runs as a foreground Android service. On creation it resets the stored pid and the isStartOnline
 * preference, checks the app signature, and starts a RecordsTask upload if the platform server
 * answers a ping. Each start command stores the pid from the intent and rearms a repeating
 * AlarmManager alarm that broadcasts to ServiceObserver every 2000 ms. On destroy it cancels that
 * alarm and, if the server answers a ping, starts a LogoutTask whose RetryCallback calls logout
 * again on failure. The pendingIntent built in onCreate is shared by onStartCommand and onDestroy,
 * so cancel() in both removes the same alarm.
 */
package com.welravia.wifiapp.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.welravia.wifiapp.ServiceObserver;
import com.welravia.wifiapp.communiction.LogoutTask;
import com.welravia.wifiapp.communiction.RecordsTask;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.util.AppUtils;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.PrefsStore;

public class CoreService extends Service {
    
	private boolean startup = false;
	AlarmManager alarmManager;
	private Intent lastIntent;
	PendingIntent pendingIntent;
	Intent serviceIntent;
	int pid = Integer.MIN_VALUE;
	private boolean running = false;
	private CountDownTimer countDownTimer = null;
	private long dayMillis = 1000*3600*24;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		startForeground(-1213, new Notification());
		
		// Resets the stored pid to Integer.MIN_VALUE until onStartCommand stores the pid from the
		// intent. Integer.MIN_VALUE is also the value used when an intent carries no pid.
		PrefsStore.setPid(this, Integer.MIN_VALUE);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("isStartOnline", false);
		editor.commit();
		
		try { 
			AppUtils.verifySignature(this);
		} catch (FFCSException e) {
			e.printStackTrace();
			this.startup = true;
			stopSelf();
		}
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		serviceIntent = new Intent(this, ServiceObserver.class);
		serviceIntent.setAction("com.welravia.wifiapp.messageServiceObserver");
		// Request code 0 and flags 0 return the same PendingIntent for this intent each time,
		// which is what lets the later cancel() calls match the alarm set here.
		pendingIntent = PendingIntent.getBroadcast(this, 0, serviceIntent, 0);
		
		startup = false;
		
		// Upload stored logs and login records only when the platform is reachable
		if (AppUtils.ping(ServerUrls.getServerIp(), "平台")==0){
				RecordsTask recordTask = new RecordsTask(this);
				recordTask.setCallback(new UploadCallback(this,this));
				recordTask.execute();
		}
			
		super.onCreate();
	}

	/**
	 * 当startService的时候，执行到此方法
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		lastIntent = intent;
		// A missing "pid" extra gives Integer.MIN_VALUE, and that value is then stored as the pid.
		pid = intent.getIntExtra("pid", Integer.MIN_VALUE);
		Logger.debug("pid"+pid);
		startup = intent.getBooleanExtra("startup", false);
		if (startup){
			stopSelf();
		}
	
		PrefsStore.setPid(this, pid);
		
		// Cancelling first means repeated start commands leave only one repeating schedule, at a
		// 2000 ms interval.
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, 2000, pendingIntent);
		
		// START_REDELIVER_INTENT makes the system restart a killed service and pass the last
		// intent again, so the pid extra is read and stored again.
		return Service.START_REDELIVER_INTENT;
	}
	
	/**
	 * 当stopService的时候，执行此方法
	 */
	@Override
	public void onDestroy() {
		Logger.debug("onDestroy");
		if (countDownTimer!=null)
		{
			countDownTimer.cancel();
		}
		
		// ping returns the ping process exit status, and 0 means a reply came back. The first
		// logout attempt is numbered 1.
		if (AppUtils.ping(ServerUrls.getServerIp(), "平台")==0){
			logout(1);
		}
	
		alarmManager.cancel(pendingIntent);
		super.onDestroy();
	}

	/**
	 * Starts an asynchronous LogoutTask. i is the attempt number handed to RetryCallback, which
	 * calls back here with i+1 after a failure.
	 */
	final void logout(int i) {
		LogoutTask task = new LogoutTask(getApplicationContext());
		task.setCallback(new RetryCallback(this,i));
		task.execute();
	}
}
