/*
 * Maps an RSSI in dBm linearly onto levels 0 to numLevels-1, clamping at -100 and -55.
 */
package com.velmeren.iwifi.widget;

public class CustomWifiManager {
	
	public static int calculateSignalLevel(int rssi, int numLevels) {
		int MIN_RSSI = -100;
		int MAX_RSSI = -55;	
		int i;
		if (rssi <= MIN_RSSI) {
		    i = 0;
		} else if (rssi >= MAX_RSSI) {
		    i = numLevels - 1;
		} else {
		    float inputRange = (MAX_RSSI - MIN_RSSI);
		    float outputRange = (numLevels - 1);
		    // Truncates: -80 with 5 levels gives 20*4/45 = 1.
		    i = (int)((float)(rssi - MIN_RSSI) * outputRange / inputRange);
		}
		return i;
	}
}
