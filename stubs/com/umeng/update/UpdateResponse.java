/*
 * Stand-in for the Umeng update SDK's result class com.umeng.update.UpdateResponse, which cannot
 * be had here. It carries the newer version that UmengUpdateAgent found in its settings.
 */
package com.umeng.update;

public class UpdateResponse {

	/** versionCode of the newer version. */
	public final int versionCode;

	/** versionName of the newer version; may be null. */
	public final String version;

	/** Text shown in the update dialog; may be null. */
	public final String updateLog;

	public UpdateResponse(int versionCode, String version, String updateLog) {
		this.versionCode = versionCode;
		this.version = version;
		this.updateLog = updateLog;
	}
}
