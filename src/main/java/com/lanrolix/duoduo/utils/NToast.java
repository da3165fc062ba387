/*
 * Shows text as a short-duration Android toast for the given context.
 */
package com.lanrolix.duoduo.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast {

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
