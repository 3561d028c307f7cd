/*
 * Stand-in for the Baidu location SDK's options class com.baidu.location.LocationClientOption,
 * which cannot be had here. It keeps the options the app sets; LocationClient's device stand-in
 * reads the mode (which providers to look at) and whether an address is wanted. The coordinate
 * type and scan span are kept but not applied: coordinates are Android's own, and the stand-in
 * gives one result per start()/requestLocation().
 */
package com.baidu.location;

public class LocationClientOption {

	/** Location mode. */
	public enum LocationMode {
		/** Network-based fixes first, then any other provider. */
		Battery_Saving
	}

	private LocationMode locationMode = LocationMode.Battery_Saving;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	/** Interval between fixes in ms (kept, not applied by the stand-in). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** When true, the result carries city and province. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}
}
