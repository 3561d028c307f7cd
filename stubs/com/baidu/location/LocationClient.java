/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient, which cannot be
 * had here. This device stand-in asks no location service of its own: once start() is called
 * (and again on each requestLocation()), it hands every registered listener, on the main thread,
 * the last known location of Android's LocationManager as a BDLocation with locType
 * BDLocation.LOC_TYPE_SUCCESS (161), or LOC_TYPE_NONE (0) when no provider has one or the
 * location permission is missing. In LocationMode.Battery_Saving the network provider is asked
 * first, then the newest fix of the other enabled providers is taken.
 * No geocoder is used: when the option asks for an address, city and province come from the
 * public static settings city and province below.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** Setting: city reported with a fix when an address is asked for. */
	public static String city = "";
	/** Setting: province reported with a fix when an address is asked for. */
	public static String province = "";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client and posts one result to the listeners. */
	public void start() {
		if (!started) {
			started = true;
			post();
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Posts one more result to the listeners; ignored before start(). */
	public void requestLocation() {
		if (started) {
			post();
		}
	}

	private void post() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}

	private BDLocation lastKnownLocation() {
		BDLocation result = new BDLocation();
		Location fix = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			try {
				List<String> providers = lm.getProviders(true);
				if (option.getLocationMode() == LocationClientOption.LocationMode.Battery_Saving
						&& providers.contains(LocationManager.NETWORK_PROVIDER)) {
					fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (fix == null) {
					for (String provider : providers) {
						Location l = lm.getLastKnownLocation(provider);
						if (l != null && (fix == null || l.getTime() > fix.getTime())) {
							fix = l;
						}
					}
				}
			} catch (SecurityException e) {
				fix = null;
			}
		}
		if (fix != null) {
			result.setLocType(BDLocation.LOC_TYPE_SUCCESS);
			result.setLatitude(fix.getLatitude());
			result.setLongitude(fix.getLongitude());
			result.setRadius(fix.getAccuracy());
			result.setTime(fix.getTime());
			if (option.isNeedAddress()) {
				result.setCity(city);
				result.setProvince(province);
			}
		}
		return result;
	}
}
