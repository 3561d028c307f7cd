/*
 * Sets up process-wide behavior at startup. It installs itself as the default handler for uncaught
 * exceptions, which writes the exception to a log file and then calls ExitUtil.exit. It also
 * creates a location client with a listener registered. That listener stores the city and
 * coordinates in Configuration's static fields and passes the province and a located flag to the
 * slider activity when it exists.
 */
package com.velmeren.iwifi;

import android.app.Application;
import android.util.Log;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.util.ExitUtil;
import com.velmeren.iwifi.util.FileUtil;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Public so other code can use the client; created in onCreate with the listener already
	 * registered.
	 */
	public LocationClient mLocationClient;
	public Button mLocationResult;
	private MyLocationListener mMyLocationListener;
	@Override
	public void onCreate() {

		super.onCreate();
		
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		FileUtil.writeToLogFile(getApplicationContext(), ex);
		ExitUtil.exit();
	}
	
    /**
     * 实现实位回调监听
     */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only location type 161 records a result; type 61 and every other type mark the
			// slider activity as not located.
			if(location.getLocType()==61){
				if(SliderMainActivity.getInstance()!=null){
					SliderMainActivity.getInstance().setLocationed(false);
				}
			}else if(location.getLocType()==161){

				
	            Configuration.city = location.getCity();
	            Configuration.latitude = location.getLatitude()+"";
	            Configuration.longitude = location.getLongitude()+"";
	            
				Log.e("Configuration.city",Configuration.city+"");
				Log.e("Configuration.latitude",Configuration.latitude+"");
				Log.e("Configuration.longitude",Configuration.longitude+"");
	            
	            String lacationProvince = location.getProvince();                           
	            // Cuts the name at the first occurrence of the province string resource; for
	            // example, if it is found at index 2, only the first two characters are kept.
	            int index = lacationProvince.indexOf(getString(R.string.province));
	            // keep the whole name when the province suffix is absent
	            String curProvince = index >= 0 ? lacationProvince.substring(0, index) : lacationProvince;	            		
	            
	            if(SliderMainActivity.getInstance()!=null){
	            	SliderMainActivity.getInstance().setCurProvince(curProvince);
	            	SliderMainActivity.getInstance().setLocationed(true);
	            }
			}else{
				if(SliderMainActivity.getInstance()!=null){
					SliderMainActivity.getInstance().setLocationed(false);
				}
			}
		}
	}	
	
	
}
