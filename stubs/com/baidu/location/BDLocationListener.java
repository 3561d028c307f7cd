/*
 * Stand-in for the Baidu location SDK's listener interface com.baidu.location.BDLocationListener,
 * which cannot be had here. See LocationClient for what the stand-in delivers.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** Called with each location result, on the main thread. */
	void onReceiveLocation(BDLocation location);
}
