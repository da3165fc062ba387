/*
 * Measures and empties the app's internal and external cache directories. Sizes are summed
 * recursively over every file. Clearing deletes everything inside each directory but keeps the
 * directories. The byte total becomes a short label with one decimal.
 */
package com.lanrolix.duoduo.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存（内部和外部缓存目录）的大小与清理。
 */
public class CleanCacheUtils {

    // 缓存为空时返回 "0"
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can be null when external storage is unavailable; getFolderSize
        // counts that as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    // 删除目录里的内容，保留目录本身
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Children are emptied first because a directory can only be deleted once it
                    // is empty.
                    deleteContents(f);
                }
                f.delete();
            }
        }
    }

    private static String getFormatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        if (size < 1024) {
            return size + "B";
        }
        // Each unit step divides by 1024, e.g. 1536 bytes gives 1.5KB and 3145728 bytes gives
        // 3.0MB.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
