/*
 * Loads an image URL into an ImageView through Glide. It shows the placeholder drawable while
 * loading and the error drawable if loading fails.
 */
package com.lanrolix.duoduo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    public static void loadImage(Context context, String url, int placeholder, int error, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }
}
