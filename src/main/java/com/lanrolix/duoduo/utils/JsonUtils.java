/*
 * Parses a JSON string into an instance of the given class using Gson.
 */
package com.lanrolix.duoduo.utils;

import com.google.gson.Gson;

public class JsonUtils {

    // JSON 转成实体类（按字段名填公有字段）
    public static <T> T jsonToObject(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
