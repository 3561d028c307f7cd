/*
 * Answers connectivity and location questions from the system services: whether any network or a
 * Wi-Fi network is connected, whether the active network is Wi-Fi or a WAP APN, and which location
 * providers are enabled. Each method queries the services afresh and holds no state; LoginUtil
 * uses isNetworkAvailable() to decide whether to send any request at all.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Locale;

/**
 * 网络相关工具类
 */
public class NetworkUtil{
	/**
     * 判断是否有已连接的wifi网络
     * 
     * @return if 已连接 return true
     */
    public static boolean isWifiActive(Context icontext) {
        Context context = icontext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Checks every network, not just the active one, so a connected Wi-Fi counts
                    // even when another network is active.
                    if (info[i].getType() == ConnectivityManager.TYPE_WIFI
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /* 判断互联网是否可用
     * 
     * @param context 上下文
     * @return true 可用或false 不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Any network type in the CONNECTED state makes the result true; CONNECTING
                    // and other states do not.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    
    /**
	 * 判断是否是wifi连接
	 */
	public static boolean isWIFIAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// Looks only at the active network's type, not at whether it is connected; no active
		// network gives false.
		if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return true;
		}
		return false;
	}
    
    /**
     * 判断wifi是否打开
     * @param context
     * @return
     */
    public static boolean isWlanOpen(Context context)
    {
    	WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	// Only the ENABLED state counts; enabling, disabling and unknown states give false.
    	if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
		{
    		return true;
		}
    	return false;
    }
    
    
    /**
     * 判读GPS服务是否可用
     * @param context
     * @return
     */
    public static boolean isGpsEnabled(Context context)
    {
    	LocationManager locationManager = (LocationManager) context  
                .getSystemService(Context.LOCATION_SERVICE);  
        // 获取所有可用的位置提供器  
        List<String> providers = locationManager.getProviders(true);  
        // A null or empty list of enabled providers gives false before the GPS check.
        if(providers == null || providers.size() == 0)
        {
        	return false;
        }
        else
        { 
        	if (providers.contains(LocationManager.GPS_PROVIDER)) 
	        {  
	            return true;  
	        }
        	else
        	{
        		return false;
        	}
        }
    }
    
    /**
     * 判读网络定位服务是否可用
     * @param context
     * @return
     */
    public static boolean isWifiEnabled(Context context)
    {
    	// Despite the Wi-Fi name, true needs both an active Wi-Fi network and an enabled network
    	// location provider.
    	if(isWIFIAvailable(context))
    	{
	    	LocationManager locationManager = (LocationManager) context  
	                .getSystemService(Context.LOCATION_SERVICE);  
	        // 获取所有可用的位置提供器  
	        List<String> providers = locationManager.getProviders(true);  
	        if(providers == null || providers.size() == 0)
	        {
	        	return false;
	        }
	        else
	        { 
	        	if (providers.contains(LocationManager.NETWORK_PROVIDER)) 
		        {  
		            return true;  
		        }
	        	else
	        	{
	        		return false;
	        	}
	        }
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
	 * 判断是否是wap连接是否能真正用上,当active为false时无法判断是否是wap模式导致不能使用
	 */
    public static boolean checkWap(Context context){
    	ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  	NetworkInfo netWrokInfo = connect.getActiveNetworkInfo();
	  	// Compares the active network's extra info, lower-cased, against four WAP APN names; a
	  	// missing active network or missing extra info gives false.
	  	if(netWrokInfo!=null && netWrokInfo.getExtraInfo()!=null && (netWrokInfo.getExtraInfo().toLowerCase(Locale.getDefault()).equals("cmwap") || netWrokInfo.getExtraInfo().toLowerCase(Locale.getDefault()).equals("ctwap") || netWrokInfo.getExtraInfo().toLowerCase(Locale.getDefault()).equals("uniwap") || netWrokInfo.getExtraInfo().toLowerCase(Locale.getDefault()).equals("3gwap"))){
	  		return true;
	  	}
	  	return false;
	  	
    }

}
