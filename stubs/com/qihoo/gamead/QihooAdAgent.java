/*
 * Stand-in for the Qihoo game-ad SDK class com.qihoo.gamead.QihooAdAgent, which cannot be had
 * here. Only the calls the app makes are present; they configure nothing and loadAd shows no
 * offer wall. Credit from the wall arrives, if at all, as the broadcast that QihooIntegralInfo
 * describes.
 */
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {

	private QihooAdAgent() {
	}

	public static void init(Context context) {
	}

	public static void setADWallMode(int mode) {
	}

	public static void setConvertUnit(Context context, float rate, String unitName) {
	}

	public static void setActionBarColors(int color, int pressedColor) {
	}

	public static void setDetailButtonColors(int color, int pressedColor) {
	}

	/** Would open the offer wall; the stand-in shows nothing. */
	public static void loadAd(Context context) {
	}
}
