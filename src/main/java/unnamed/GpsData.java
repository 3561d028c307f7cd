/*
 * Carries one GPS fix for SOAP. The setters fill it before sending, and the envelope reads it back
 * by index through getPropertyCount, getProperty and getPropertyInfo. setProperty fills it from
 * parsed reply values.
 */
package unnamed;

import com.welravia.wifiapp.util.NumberParser;

/**
 * 终端的gps数据（WifiWebServiceClient.reportGps 上报）。下标 0 到 3 在三个方法中对应同一字段。
 */
public class GpsData implements KvmSerializable {
	public static Class classRef = GpsData.class;

	private Double lat;
	private Double lon;
	private Float accuracy;
	private String mac;

	public final void setLat(Double lat) {
		this.lat = lat;
	}

	public final void setLon(Double lon) {
		this.lon = lon;
	}

	public final void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public final void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public final int getPropertyCount() {
		// Indexes 0 to 3 are lat, lon, accuracy and mac in every method.
		return 4;
	}

	@Override
	public final Object getProperty(int i) {
		if (i == 0)
			return this.lat;
		else if (i == 1)
			return this.lon;
		else if (i == 2)
			return this.accuracy;
		else if (i == 3)
			return this.mac;
		// Any other index yields null.
		return null;
	}

	@Override
	public final void setProperty(int i, Object value) {
		// Null values are ignored, so a nil element leaves the field unchanged.
		if (value == null)
			return;
		if (i == 0) {
			this.lat = NumberParser.parseDouble(value);
		} else if (i == 1) {
			this.lon = NumberParser.parseDouble(value);
		} else if (i == 2) {
			// The value is parsed as a double and narrowed to float, so any precision beyond float
			// is lost.
			this.accuracy = (float) NumberParser.parseDouble(value);
		} else if (i == 3) {
			this.mac = value.toString();
		}
	}

	@Override
	public final void getPropertyInfo(int i, PropertyInfo fieldInfo) {
		// Each field gets its Java type and the same namespace; an index outside 0 to 3 leaves
		// fieldInfo untouched.
		if (i == 0) {
			fieldInfo.type = Double.class;
			fieldInfo.name = "lat";
			fieldInfo.namespace = "http://dto.webservice.wifi.vendor.example";
		} else if (i == 1) {
			fieldInfo.type = Double.class;
			fieldInfo.name = "lon";
			fieldInfo.namespace = "http://dto.webservice.wifi.vendor.example";
		} else if (i == 2) {
			fieldInfo.type = Float.class;
			fieldInfo.name = "accuracy";
			fieldInfo.namespace = "http://dto.webservice.wifi.vendor.example";
		} else if (i == 3) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "mac";
			fieldInfo.namespace = "http://dto.webservice.wifi.vendor.example";
		}
	}
}
