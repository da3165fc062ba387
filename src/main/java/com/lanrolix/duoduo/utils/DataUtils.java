package com.lanrolix.duoduo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

    // 2020-01-31 08:30:00
    public static String getDateStr1(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    // 2020-01-31 08:30
    public static String getDateStrs(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    // 2020-01-31
    public static String getDateStrss(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
