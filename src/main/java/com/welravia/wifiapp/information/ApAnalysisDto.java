/*
 * Carries seven values tied to an access point and a device (a type, an illegal value, the AP and
 * device MACs, latitude, longitude and phone) through the same index-based property interface.
 * Indices 0 to 6 keep one order across the count, info, get and set methods. The public setters
 * only write fields; values are read back by index through getProperty.
 */
package com.welravia.wifiapp.information;

import unnamed.KvmSerializable;
import unnamed.PropertyInfo;

import com.welravia.wifiapp.util.NumberParser;

public class ApAnalysisDto implements KvmSerializable {
	private Integer analyType;
	private String apMac;
	private Integer illegal;
	private String lat;
	private String lon;
	private String mac;
	private String phone;

	public static Class classRef = ApAnalysisDto.class;

	public final void setAnalyType(Integer analyType) {
		this.analyType = analyType;
	}

	public final void setApMac(String apMac) {
		this.apMac = apMac;
	}

	public final void setIllegal(Integer illegal) {
		this.illegal = illegal;
	}

	public final void setLat(String lat) {
		this.lat = lat;
	}

	public final void setLon(String lon) {
		this.lon = lon;
	}

	public final void setMac(String mac) {
		this.mac = mac;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public final int getPropertyCount() {
		return 7;
	}

	@Override
	public final void setProperty(int i, Object value) {
		// There is no null guard up front, unlike AccessResultDto. String fields become "" on
		// null, while the integer indices 0 and 2 pass the value, null or not, straight to
		// NumberParser.
		if (i == 0) {
			this.analyType = NumberParser.parseInt(value);
		} else if (i == 1) {
			// For example, setProperty(1, null) stores "", so getProperty(1) afterwards returns an
			// empty string rather than null.
			if (value == null)
				this.apMac = "";
			else
				this.apMac = value.toString();
		} else if (i == 2) {
			this.illegal = NumberParser.parseInt(value);
		} else if (i == 3) {
			if (value == null)
				this.lat = "";
			else
				this.lat = value.toString();
		} else if (i == 4) {
			if (value == null)
				this.lon = "";
			else
				this.lon = value.toString();
		} else if (i == 5) {
			if (value == null)
				this.mac = "";
			else
				this.mac = value.toString();
		} else if (i == 6) {
			if (value == null)
				this.phone = "";
			else
				this.phone = value.toString();
		}
	}

	@Override
	public final Object getProperty(int i) {
		if (i == 0)
			return this.analyType;
		else if (i == 1)
			return this.apMac;
		else if (i == 2)
			return this.illegal;
		else if (i == 3)
			return this.lat;
		else if (i == 4)
			return this.lon;
		else if (i == 5)
			return this.mac;
		else if (i == 6)
			return this.phone;

		// Indices above 6 or below 0 return null.
		return null;
	}

	@Override
	public final void getPropertyInfo(int i, PropertyInfo fieldInfo) {
		// All seven indices share one namespace, and any index outside 0 to 6 leaves fieldInfo
		// unchanged.
		if (i == 0) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "analyType";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 1) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "apMac";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 2) {
			fieldInfo.type = PropertyInfo.INTEGER_CLASS;
			fieldInfo.name = "illegal";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 3) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "lat";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 4) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "lon";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 5) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "mac";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		} else if (i == 6) {
			fieldInfo.type = PropertyInfo.STRING_CLASS;
			fieldInfo.name = "phone";
			fieldInfo.namespace = "http://dto.webservice.wifi.example";
		}
	}

}
