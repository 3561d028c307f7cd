/*
 * Reads and writes single values in the app's default SharedPreferences under fixed keys: start
 * time and start flow as longs, the Illegal and isOnline flags, the cookie string and the pid.
 * Setters use commit(), which writes synchronously, so the caller waits until the file is saved.
 * Getters return defaults when a key is absent: 0 for the longs, false for isOnline and an empty
 * string for the cookie.
 */
package com.welravia.wifiapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsStore {
	

	/**
	 * Keys are case-sensitive, so "starttime", "startflow", "Illegal" and "isOnline" must match
	 * exactly between writer and reader.
	 */
	public static void setStartTime(Context context, long startTime){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("starttime", startTime);
		editor.commit();
	}
	
	public static long getStartTime(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong("starttime", 0);
	}
	
	public static void setStartFlow(Context context, long startFlow){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("startflow", startFlow);
		editor.commit();
	}
	
	public static long getStartFlow(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong("startflow", 0);
	}
	
	public static void setIllegal(Context context, boolean illegal){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Illegal", illegal);
		editor.commit();
	}
	
	public static boolean isOnline(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isOnline", false);
	}
	
	public static String getCookie(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("cookie", "");
	}
	
	public static void setOnline(Context context, boolean isOnline){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isOnline", isOnline);
		editor.commit();
	}
	
	/**
	 * CoreService writes Integer.MIN_VALUE here on creation, then the pid from each start intent.
	 */
	public static void setPid(Context context, int pid){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("pid", pid);
		editor.commit();
	}
}
