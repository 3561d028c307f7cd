/*
 * Wraps Android Base64: decode reads the default format, and encode writes a single line without
 * line breaks.
 */
package com.welravia.wifiapp.util;

import android.util.Base64;

public final class Base64Util {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
