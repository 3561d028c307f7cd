/*
 * Stand-in for the Umeng update SDK's listener interface com.umeng.update.UmengUpdateListener,
 * which cannot be had here. See UmengUpdateAgent for what the stand-in does.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * Result of an update check.
	 *
	 * @param updateStatus UmengUpdateAgent.STATUS_UPDATE (0) when a newer version is available,
	 *            UmengUpdateAgent.STATUS_NO_UPDATE (1) otherwise
	 * @param updateInfo the newer version, or null when there is none
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
