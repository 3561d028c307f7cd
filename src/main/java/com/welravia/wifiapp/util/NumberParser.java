/*
 * Converts any object to a long, int or double by parsing its toString(). Null or unparseable
 * input returns 0 instead of throwing, so a real 0 cannot be told apart from a failure. For
 * example, "12.5" gives 0 from parseInt and 12.5 from parseDouble.
 */
package com.welravia.wifiapp.util;

public final class NumberParser {

    public static long parseLong(final Object number) {
        long lValue = 0L;
        if (number != null) {
            try {
                lValue = Long.parseLong(number.toString());
            } catch (final NumberFormatException nfex) {}
        }
        return lValue;
    }

    public static int parseInt(final Object number) {
        int iValue = 0;

        if (number != null) {
            try {
                iValue = Integer.parseInt(number.toString());
            } catch (final NumberFormatException nfex) {}
        }
        return iValue;
    }

    public static double parseDouble(final Object number) {
        double lValue = 0.0d;

        if (number != null) {
            try {
                lValue = Double.parseDouble(number.toString());
            } catch (final NumberFormatException nfex) {}
        }

        return lValue;
    }

}
