/*
 * Background service that, while the app is not in the foreground, looks for nearby Wi-Fi networks
 * with certain SSIDs and posts a notification leading to LoadingActivity. Between 10:00 and 11:14
 * it also polls the server for a push message and shows that as a notification. onStartCommand
 * calls registerReceiver, which sets up a connectivity broadcast receiver and a ten-minute Timer,
 * and both check isBackground before scanning or polling. The receiver and timer are held in
 * fields so they are created once per lifetime. onDestroy tears them down and then starts the
 * service again.
 */
package com.velmeren.iwifi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponsePushDataMsg;
import com.velmeren.iwifi.data.ResponsePushMsg;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.TimeUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.util.WifiUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 *  推送服务
 *
 */
public class PushService extends Service{

	/**
	 * Created by createConnectionReceiver and registered in registerReceiver; null means not
	 * registered, and both registerReceiver and unregisterReceiver rely on that.
	 */
	private BroadcastReceiver connectionReceiver;
	private TimerTickReceiver timerTickReceiver;
	/**
	 * The timer and its task are paired: unregisterReceiver cancels and nulls both, so
	 * registerReceiver builds a fresh TimerTask, since a cancelled TimerTask cannot be scheduled
	 * again.
	 */
	private Timer timer;
	private TimerTask task;
	public PushService() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is driven through startService and onStartCommand.
		return null;
	}
	
	/**
	 * 是否搜索到中国网络或Iwifi
	 * @return
	 */
	public boolean isHasChinaNetOrIWiFi(){
		WifiUtil wifiUtil = new WifiUtil(this);
        wifiUtil.scan();
        List<ScanResult> scanResultList = wifiUtil.getScanResultList();
        // Returns true at the first scan result whose SSID matches, ignoring case, the
        // chinanet_ssid string resource, "aWiFi" or "iWiFi-Free"; a null list or no match gives
        // false.
        if (scanResultList != null) {
            for (int i = 0; i < scanResultList.size(); i++) {
            	boolean isEqualChinanet = scanResultList.get(i).SSID.equalsIgnoreCase(getString(R.string.chinanet_ssid));
            	boolean isEqualAWiFi = scanResultList.get(i).SSID.equalsIgnoreCase("aWiFi");
            	boolean isEqualIWiFi = scanResultList.get(i).SSID.equalsIgnoreCase("iWiFi-Free");
            	
                if (isEqualChinanet || isEqualAWiFi || isEqualIWiFi) {
                	return true;
                }
            }
            return false;
        }else{
        	return false;
        }
	}
	
	/**
	 *  app是否在后台 
	 * @param context
	 * @return
	 */
	public boolean isBackground(Context context) {
	    // Finds this app's process by package name among the running processes. Foreground
	    // importance gives false and any other importance gives true; if the process is not in the
	    // list, the app is treated as not in the background.
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(context.getPackageName())) {
	        	if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
	                Log.e("前台", appProcess.processName);
	                return false;
	            }else{
	                Log.e("后台", appProcess.processName);
	                return true;
	            }
	        }
	    }
	    return false;
	}
	
	/**
	 * 发送通知
	 */
	private void sendNotify(){
        final long when = System.currentTimeMillis();
        // Uses notification id 1, the same id as the push-message notification, so either one
        // replaces the other rather than stacking.
        Notification notifi = new Notification(R.drawable.ic_launcher, getString(R.string.start_client_notify),when);
        notifi.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent data = new Intent(this, LoadingActivity.class);
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This runs while the notification is being built, not when it is tapped, so
        // removeAllActivity takes effect as soon as the notification is posted.
        com.velmeren.iwifi.application.ActivityManager.getScreenManager().removeAllActivity();
        // Request code 0 and no flags for the same LoadingActivity intent, as in the other
        // sendNotify, so both notifications resolve to an equal PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, data, 0);
        notifi.setLatestEventInfo(this, getString(R.string.start_client_notify_title), getString(R.string.start_client_notify), pendingIntent);
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(1, notifi);
	}
	
	/**
	 *  当有网络连接或断开时会执行里面方法 
	 */
	private void createConnectionReceiver(){
		Log.e("connectionReceiver", "connectionReceiver");
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("connectionReceiver", "connectionReceiver");
				// 获取手机的连接服务管理器，这里是连接管理器类
				ConnectivityManager connectMgr = (ConnectivityManager) PushService.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A device without mobile data has no mobile network info.
				if (mobNetInfo == null || !mobNetInfo.isConnected()) {
					wifiNetInfo.isConnected();
				}
				// Each connectivity change, whether connecting or disconnecting, triggers a Wi-Fi
				// scan, but only while the app is not in the foreground.
				if (isBackground(context)) {
					scanChinanet();
				}

			}
		};
	}
	
	private void scanChinanet() {
		boolean isHasChinaNet = isHasChinaNetOrIWiFi();
		if(isHasChinaNet){
			sendNotify();
		}
	}
	
	
	@Override
	public void onCreate() {
		Log.e("onCreate", "onCreate");
		super.onCreate();
	}
	
	/**
	 * Called on every onStartCommand; the null checks keep repeated starts from registering the
	 * receiver twice or scheduling a second timer.
	 */
	private void registerReceiver() {
		if (connectionReceiver == null) {
			createConnectionReceiver();

			// 注册连接改变广播接收器
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectionReceiver, intentFilter);

		}
		
		if(timer == null){
			timer = new Timer();
			if(task == null){
				task = new TimerTask(){
					@Override
					public void run() {
						Log.e("timer", "timer_run");
						long curTime = System.currentTimeMillis();
						String curTimeStr = TimeUtil.convertLongToString("MM/dd HH:mm:ss", curTime);
						// The indices follow the "MM/dd HH:mm:ss" layout: for "03/07 11:14:05",
						// substring(6,8) is "11" and substring(9,11) is "14".
						String hourStr = curTimeStr.substring(6, 8);
						int hour = Integer.parseInt(hourStr);
						String minStr = curTimeStr.substring(9, 11);
						int min = Integer.parseInt(minStr);
						String secStr = curTimeStr.substring(12, 14);
						Integer.parseInt(secStr);
						// Polls only from 10:00 through 11:14. At 11:14 min 14 < 15 passes, while
						// 11:15 and 09:59 do not, so with ten-minute ticks the window sees seven
						// or eight polls depending on when the timer started.
						if((hour==10)||(hour==11 && min<15)){
							if (isBackground(PushService.this)) {
								getPushMsg(PushService.this);
							}
						}
					}
				};
			}
			// First run is immediate (delay 0), then every 1000*60*10 = 600000 ms, i.e. ten
			// minutes; the task runs on the Timer's own thread, not the main thread.
			timer.schedule(task, 0, 1000*60*10);
		}
		
	}
	
	
	 private void unregisterReceiver() {
	    	if (connectionReceiver != null) {
	    		unregisterReceiver(connectionReceiver);
	    		connectionReceiver = null;
	    	}
	    	
	    	if(timer != null){
	    		Log.e("timer", "timer_cancel");
	    		// The task is cancelled and nulled before the timer so registerReceiver will build
	    		// a new one; purge drops cancelled tasks from the timer's queue.
	    		task.cancel();
	    		task = null;
	    		timer.cancel();
				timer.purge();
				timer = null;
	    	}
	    }
	
	@Override
	public void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		unregisterReceiver();
		// Receiver and timer are released first, then the service asks to be started again, and
		// the new onStartCommand re-registers everything through registerReceiver.
		Intent sevice = new Intent(this, PushService.class);
        startService(sevice);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("onStartCommand", "onStartCommand");
		flags = START_REDELIVER_INTENT;
		registerReceiver();
		// Besides registering, each start does one immediate scan when the app is in the
		// background, so a matching network nearby is reported without waiting for a connectivity
		// change.
		if (isBackground(PushService.this)) {
			scanChinanet();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 发送推送消息通知
	 */
	private void sendNotify(Context context,ResponsePushDataMsg pushDataMsg){
        final long when = System.currentTimeMillis();
        // The push title is used both as ticker text and as notification title, and the
        // description becomes the body.
        Notification notifi = new Notification(R.drawable.ic_launcher, pushDataMsg.getTitle(),when);
        notifi.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent data = new Intent(context, LoadingActivity.class);
        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        com.velmeren.iwifi.application.ActivityManager.getScreenManager().removeAllActivity();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, data, 0);
        notifi.setLatestEventInfo(context, pushDataMsg.getTitle(), pushDataMsg.getDesc(), pendingIntent);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(1, notifi);
	}
	
	/**
	 *  获取推送消息，并显示出来 
	 */
	public void getPushMsg(final Context ctx){
		// The network request runs in doInBackground and the result is handled in onPostExecute on
		// the main thread; each call starts the task on a new cached thread pool.
		AsyncTask<Object, Integer, ResponsePushMsg> asyTaskPush = new AsyncTask<Object, Integer, ResponsePushMsg>() {

			@Override
			protected ResponsePushMsg doInBackground(Object... params) {
				ResponsePushMsg resPushMsg = null;
				HttpUtil httpUtil = new HttpUtil();
				String url = UserUtil.getApiUrl(ctx);
				Log.e("ResponsePushMsg_url",""+url);
				if (url != null && url.length() >= 1) {
					// Joins the path with exactly one slash: a base ending in "/" gets
					// "app/sys/getPushMsg.api", and any other base gets "/app/sys/getPushMsg.api".
					if (url.substring(url.length() - 1, url.length()).equals("/")) {
						url = url + "app/sys/getPushMsg.api";
					} else {
						url = url + "/app/sys/getPushMsg.api";
					}
					
					UserInfo mUserInfo = UserUtil.getUserInfo(ctx);
					// Without a stored user there is no uid or token to send, so the task returns
					// null and onPostExecute does nothing.
					if (mUserInfo != null) {
						url = url + "?uid=" + mUserInfo.getId() + "&token="
								+ mUserInfo.getToken();
					}else{
						return resPushMsg;
					}
					ResponseInfo resInfo = httpUtil.httpClientPostReturnJson(ctx, url);
					// Only an HTTP 200 body is parsed; other codes, a null body or malformed JSON
					// all leave the result null.
					if (resInfo.getResponseCode() == 200) {
						String returnStr = resInfo.getResponseStr();
						Log.e("ResponsePushMsg_returnStr",""+returnStr);
						if (returnStr != null) {
							Gson gson = GsonUtil.getGsonInstance();
							try {
								resPushMsg = gson.fromJson(returnStr, ResponsePushMsg.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JsonParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return resPushMsg;
			}

			@Override
			protected void onPostExecute(ResponsePushMsg result) {
				if (result != null) {
					Log.e("ResponsePushMsg_Code",""+result.getCode());
					if(result.getData()!=null){
						Log.e("ResponsePushMsg_Code",""+result.getData().getTitle());
					}
					// The code checked here is the one inside the parsed JSON, not the HTTP
					// status: 200 with data shows the message, 404 clears the stored login, and
					// anything else is ignored.
					if (result.getCode() == 200) {
						if(result.getData()!=null){
							sendNotify(ctx, result.getData());
						}
					} else if (result.getCode() == 404) {
						// 注销
						UserUtil.logoutSharedPreferences(ctx);
					}
				}
				super.onPostExecute(result);
			}
		};
		// 开始执行任务
		asyTaskPush.executeOnExecutor(Executors.newCachedThreadPool());
	}

}
