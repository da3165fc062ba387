/*
 * Helpers for sharing. They check by package lookup whether the WeChat or QQ app is installed,
 * download an image to a local file, and get a media store content Uri for an image file,
 * inserting it when absent. copy moves the bytes for both the download and the media store copy,
 * and it closes the output stream it is given.
 */
package com.lanrolix.duoduo.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Tools {

    // 是否安装了微信
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    // 是否安装了 QQ
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 fetches only basic package info; NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载图片保存到应用的图片目录（没有外部存储时用缓存目录），返回保存的文件。
     * 网络读写，须在子线程调用。
     */
    public static File saveImageToSdCard(Context context, String url) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // The same URL always maps to the same name, so a repeat download overwrites the earlier
        // file. A url whose hashCode is 255 gives share_ff.jpg.
        File file = new File(dir, "share_" + Integer.toHexString(url.hashCode()) + ".jpg");
        InputStream input = new URL(url).openStream();
        try {
            // copy closes the FileOutputStream; the input is closed here.
            copy(input, new FileOutputStream(file));
        } finally {
            input.close();
        }
        return file;
    }

    // 文件对应的媒体库 content Uri；媒体库里没有时先加入
    public static Uri getImageContentUri(Context context, File imageFile) throws IOException {
        String filePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null) {
            try {
                // A row whose DATA column equals the absolute path reuses that image's id.
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Before Android 10, the new row points at the existing file through DATA and no bytes are
        // copied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATA, filePath);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Android 10 起不能登记应用私有目录里的文件，复制一份进媒体库
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // If insert returns null, null is returned and nothing is copied.
        if (uri != null) {
            OutputStream output = resolver.openOutputStream(uri);
            if (output != null) {
                FileInputStream input = new FileInputStream(imageFile);
                try {
                    copy(input, output);
                } finally {
                    input.close();
                }
            }
        }
        return uri;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } finally {
            // Closes only the output; the caller closes the input.
            output.close();
        }
    }
}
