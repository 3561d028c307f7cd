/*
 * Stand-in for the Qihoo game-ad SDK class com.qihoo.gamead.QihooIntegralInfo, which cannot be
 * had here. parse(ctx, intent) reads one credit record out of the broadcast that the app's
 * QIntegralReceiver receives (action ACTION_INTEGRAL, "com.qihoo.gamead.integral").
 * Extras of that broadcast, as defined by this stand-in:
 *   "type"     int     kind of record (the app credits type 2)
 *   "packname" String  package name of the app the credit is for
 *   "credit"   String  the credit, e.g. "30爱豆" (the app strips the unit name)
 * parse returns null when the intent is null, has another action, or carries no "credit".
 */
package com.qihoo.gamead;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QihooIntegralInfo {

	/** Action of the credit broadcast. */
	public static final String ACTION_INTEGRAL = "com.qihoo.gamead.integral";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PACKNAME = "packname";
	public static final String EXTRA_CREDIT = "credit";

	private static final String TAG = "QihooIntegralInfo";

	private final int type;
	private final String packname;
	private final String credit;

	private QihooIntegralInfo(int type, String packname, String credit) {
		this.type = type;
		this.packname = packname;
		this.credit = credit;
	}

	public static QihooIntegralInfo parse(Context context, Intent intent) {
		if (intent == null || !ACTION_INTEGRAL.equals(intent.getAction())) {
			return null;
		}
		String credit = intent.getStringExtra(EXTRA_CREDIT);
		if (credit == null) {
			return null;
		}
		return new QihooIntegralInfo(intent.getIntExtra(EXTRA_TYPE, 0),
				intent.getStringExtra(EXTRA_PACKNAME), credit);
	}

	public int getType() {
		return type;
	}

	public String getPackname() {
		return packname;
	}

	public String getCredit() {
		return credit;
	}

	/** Writes the record to the log. */
	public void displayInfo() {
		Log.d(TAG, "type=" + type + " packname=" + packname + " credit=" + credit);
	}
}
