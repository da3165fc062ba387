/*
 * Decodes the image behind a content Uri into a Bitmap. Also encodes a Bitmap to PNG bytes,
 * optionally recycling it afterwards.
 */
package com.lanrolix.duoduo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    // 读取 Uri 指向的图片，失败返回 null
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null when the data is not a decodable image, and that null is
            // returned as is.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Recycling happens only after compressing, because a recycled bitmap cannot be
        // compressed.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
