/*
 * Runs once a minute on the system time-tick broadcast. At set morning minutes, while the app's
 * process is not in the foreground, it fetches a push message for the stored user and posts it as
 * a notification. onReceive picks the minute and isBackground checks visibility. getPushMsg makes
 * the HTTP call off the main thread, and sendNotify builds a notification that reopens
 * LoadingActivity. A 404 reply clears the stored login instead.
 */
package com.velmeren.iwifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.application.ActivityManager;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.ResponsePushDataMsg;
import com.velmeren.iwifi.data.ResponsePushMsg;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.TimeUtil;
import com.velmeren.iwifi.util.UserUtil;

import java.util.List;
import java.util.concurrent.Executors;

public class TimerTickReceiver extends BroadcastReceiver {
	
	public void onReceive(Context ctx, Intent data) {
			String action = data.getAction();
			// ACTION_TIME_TICK is delivered once per minute, so each qualifying minute triggers at
			// most one fetch.
			if (action.equals(Intent.ACTION_TIME_TICK)) {
				long iniTime = System.currentTimeMillis();
				String strTime = TimeUtil.convertLongToString("MM/dd HH:mm:ss", iniTime);

				// These are fixed offsets into the "MM/dd HH:mm:ss" text: for "03/15 10:20:07",
				// positions 6–8 give "10", 9–11 give "20" and 12–14 give "07".
				String strHour = strTime.substring(6, 8);
				int hour = Integer.parseInt(strHour);

				String strMin = strTime.substring(9, 11);
				int min = Integer.parseInt(strMin);

				String strSec = strTime.substring(12, 14);
				int sec = Integer.parseInt(strSec);
				// every 10 minutes from 10:00 to 11:00
				boolean isTimeToPush = ((hour == 10 && min % 10 == 0) || (hour == 11 && min == 0));
				// That covers 10:00, 10:10 through 10:50, and 11:00, seven ticks a day; a tick at
				// 10:20 passes, 11:10 does not.
				if (isTimeToPush && isBackground(ctx)) {
					getPushMsg(ctx);
				}
			}
		
	}
	
	private void sendNotify(Context context, ResponsePushDataMsg msg) {
	    long when = System.currentTimeMillis();  
	    Notification notifi = new Notification(R.drawable.ic_launcher, msg.getTitle(), when);  
	    notifi.flags |= Notification.FLAG_AUTO_CANCEL;  

	    Intent data = new Intent(context, LoadingActivity.class);  
	    data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Every tracked activity is closed at the moment the notification is built, before the
	    // user taps it.
	    ActivityManager.getScreenManager().removeAllActivity();  
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, data, 0);  
	    notifi.setLatestEventInfo(context, msg.getTitle(), msg.getDesc(), pendingIntent);  
	    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
	    // Because the id is fixed at 1, a newer push replaces the previous notification instead of
	    // stacking.
	    manager.notify(1, notifi);  
	}  
	
	public boolean isBackground(Context context) {
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Returns on the first process whose name equals the package name: true for any importance
		// other than foreground. If no process matches, the result is false and no push is
		// fetched.
		for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.e("\u540e\u53f0_timer", appProcess.processName);
					return true;
				} else {
					Log.e("\u524d\u53f0_timer", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}  

	public void getPushMsg(final Context ctx) {
		AsyncTask<Object, Integer, ResponsePushMsg> task = new AsyncTask<Object, Integer, ResponsePushMsg>() {

			@Override
			protected ResponsePushMsg doInBackground(Object... params) {
				HttpUtil httpUtil = new HttpUtil();
				String url = UserUtil.getApiUrl(ctx);
				if (url == null || url.length() < 1) {
					return null;
				}

				// Joins base and path with one slash: a base ending in "/" gets the path appended
				// directly, otherwise "/" is inserted.
				if (url.substring((url.length() - 1), url.length()).equals("/")) {
					url = url + "app/sys/getPushMsg.api";
				} else {
					url = url + "/" + "app/sys/getPushMsg.api";
				}

				UserInfo uinfo = UserUtil.getUserInfo(ctx);
				if (uinfo != null) {
					// The credentials go in the query string; without a stored user no request is
					// made.
					url = url + "?" + "uid=" + uinfo.getId() + "&" + "token=" + uinfo.getToken();
				} else {
					return null;
				}
				
				ResponseInfo resInfo = httpUtil.httpClientPostReturnJson(ctx, url);

				ResponsePushMsg msg = null;
				// Any non-200 HTTP status, a null body, or JSON that fails to parse leaves msg
				// null, which onPostExecute ignores.
				if (resInfo.getResponseCode() == 200) {
					String returnStr = resInfo.getResponseStr();
					if (returnStr != null) {
						Gson gson = GsonUtil.getGsonInstance();
						try {
							msg = gson.fromJson(returnStr, ResponsePushMsg.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(ResponsePushMsg result) {
				if (result != null) {
					if (result.getCode() == 200) {
						if (result.getData() != null) {
							sendNotify(ctx, result.getData());
						}
					} else if (result.getCode() == 404) {
						UserUtil.logoutSharedPreferences(ctx);
					}
				}
				super.onPostExecute(result);
			}
		};
		// Each call creates a new cached thread pool just for this one task.
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
