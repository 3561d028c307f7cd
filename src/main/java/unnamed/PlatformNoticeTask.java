/*
 * Reports the device's most recent location to the platform in the background. doInBackground
 * picks the newest last-known fix and saves its latitude and longitude as strings under lastlat
 * and lastlong in the default preferences. It then sends a GpsData with accuracy and MAC through
 * WifiWebServiceClient.reportGps, and onPostExecute only logs the outcome.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.Logger;
import com.welravia.wifiapp.util.NetworkUtils;
import com.welravia.wifiapp.util.WifiWebServiceClient;

/**
 * 上线成功后向平台上报终端最近的位置（gps数据），并记入 lastlat/lastlong，供下次通知平台上线时使用。
 */
public final class PlatformNoticeTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;

	public PlatformNoticeTask(Context context) {
		this.context = context;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		Location location = lastKnownLocation();
		// With no fix, or no location permission, nothing is saved or sent.
		if (location == null) {
			Logger.debug("没有位置信息,不上报gps数据.");
			return false;
		}
		// Saved before the report, so these values are kept even when reportGps fails.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("lastlat", String.valueOf(location.getLatitude()));
		editor.putString("lastlong", String.valueOf(location.getLongitude()));
		editor.commit();

		GpsData data = new GpsData();
		data.setLat(location.getLatitude());
		data.setLon(location.getLongitude());
		data.setAccuracy(location.getAccuracy());
		data.setMac(NetworkUtils.getMacAddress(context));
		try {
			return WifiWebServiceClient.reportGps(data);
		} catch (FFCSException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (result) {
			Logger.debug("上报gps数据成功.");
		} else {
			Logger.debug("上报gps数据失败.");
		}
	}

	// 各定位方式中最新的位置；没有定位权限时为 null
	private Location lastKnownLocation() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers; the fix with the latest getTime
			// wins whatever its accuracy, and on equal times the first one found is kept.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Logger.debug("没有定位权限:" + e.getMessage());
		}
		return best;
	}
}
