package com.lanrato.riversdk.common.utils;

import java.util.Calendar;

/**
 * Calendar-day checks in the device's time zone.
 */
public class DayUtils {

    /**
     * True when timeMillis (epoch milliseconds) falls on today's date.
     */
    public static boolean isToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
