/*
 * Formats a Date as text in three fixed patterns, from seconds down to the day only. It uses the
 * device's default time zone and a new formatter on each call.
 */
package com.lanrolix.duoduo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

    // 2020-01-31 08:30:00
    public static String getDateTimeStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    // 2020-01-31 08:30
    public static String getDateMinuteStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    // 2020-01-31
    public static String getDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
