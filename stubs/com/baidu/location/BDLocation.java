/*
 * Stand-in for the Baidu location SDK's result class com.baidu.location.BDLocation, which cannot
 * be had here. It holds what LocationClient's device stand-in can give: the coordinates, accuracy
 * and time of Android's last known fix (device coordinates as Android gives them, not converted),
 * and city/province taken from LocationClient's settings.
 * locType is LOC_TYPE_SUCCESS (161) for a fix and LOC_TYPE_NONE (0) when there is none.
 */
package com.baidu.location;

public class BDLocation {

	/** A fix was found. */
	public static final int LOC_TYPE_SUCCESS = 161;
	/** No fix is available (no provider has a last known location, or no permission). */
	public static final int LOC_TYPE_NONE = 0;

	private int locType = LOC_TYPE_NONE;
	private double latitude;
	private double longitude;
	private float radius;
	private long time;
	private String city;
	private String province;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/** Time of the fix, ms since the epoch. */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
