/*
 * Wraps SharedPreferences. put and get store typed values in a caller-named file. saveObject and
 * readObject keep Java-serialized objects as Base64 text in FILE_NAME, and clear wipes both. put
 * records each file name it writes to in FILE_NAME, and clear relies on that record to find the
 * files.
 */
package com.lanrolix.duoduo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写。普通值存到调用方给的文件里，对象序列化后 Base64 存到 FILE_NAME。
 */
public class SPUtils {

    // 保存对象的文件，也记下 put 写过的文件名，便于 clear 全部清掉
    private static final String FILE_NAME = "share_data";
    /**
     * Key of the string set listing every file put has written to. It lives inside FILE_NAME, so
     * clear removes it too.
     */
    private static final String KEY_FILES = "sp_files";

    public static void put(Context context, String file, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Types other than the five handled are stored as their String.valueOf text, e.g. a
            // Double 1.5 becomes "1.5". Such values must be read back as a String.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Copies the returned set because SharedPreferences must not have its returned set
        // modified. The set is written back only when the file name is new.
        Set<String> files = new HashSet<>(sp.getStringSet(KEY_FILES, new HashSet<String>()));
        if (files.add(file)) {
            sp.edit().putStringSet(KEY_FILES, files).apply();
        }
    }

    public static Object get(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // The default's runtime type picks the getter, so the value must have been put with the
        // same type. A null or other-typed default returns null.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    // 是否保存过该对象（如 "userinfo"：是否已登录）
    public static boolean contains(Context context, String key) {
        // Checks only FILE_NAME, so it sees keys written by saveObject but not those put into
        // other files.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void saveObject(Context context, String key, Serializable object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
            String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object readObject(Context context, String key) {
        String value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Any failure, such as bytes that no longer match the class, is logged and returns
            // null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 退出登录：清空所有保存的数据
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The recorded file list is read before FILE_NAME is cleared, since that clear also
        // removes the list.
        for (String file : sp.getStringSet(KEY_FILES, new HashSet<String>())) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
        }
        sp.edit().clear().apply();
    }
}
