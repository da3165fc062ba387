/*
 * Joins strings with commas and no spaces. An empty list gives an empty string, and a null element
 * appears as "null".
 */
package com.lanrolix.duoduo.utils;

import java.util.List;

public class StringUtils {

    // ["2","3"] -> "2,3"
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
