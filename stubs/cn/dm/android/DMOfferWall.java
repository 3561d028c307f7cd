/*
 * Stand-in for the Domob offer-wall SDK class cn.dm.android.DMOfferWall, which cannot be had
 * here. Only the calls the app makes are present: init keeps the publisher id, setUserId the
 * user id, and showOfferWall shows nothing.
 */
package cn.dm.android;

import android.content.Context;

public class DMOfferWall {

	private static DMOfferWall instance;

	private String publisherId;
	private String userId;

	private DMOfferWall() {
	}

	public static synchronized void init(Context context, String publisherId) {
		getInstance(context).publisherId = publisherId;
	}

	public static synchronized DMOfferWall getInstance(Context context) {
		if (instance == null) {
			instance = new DMOfferWall();
		}
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** Would open the offer wall; the stand-in shows nothing. */
	public void showOfferWall(Context context) {
	}
}
