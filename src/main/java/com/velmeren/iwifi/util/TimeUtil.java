/*
 * Formats a millisecond timestamp with the given SimpleDateFormat pattern, building a new
 * formatter on each call in the default locale and time zone.
 */
package com.velmeren.iwifi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil
{
    
    private TimeUtil()
    {
        
    }
    
    public static String convertLongToString(String format, long timeInMill)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(timeInMill));
    }
}
