// Stand-in for the picture picker library's PictureFileUtils: the cache folder where picked
// pictures are copied, and its cleaning.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {

    /** The folder in the app's cache that holds the copies of picked pictures. */
    public static File getPictureCacheDir(Context context) {
        return new File(context.getCacheDir(), "picked_pictures");
    }

    /** Deletes the picture copies made by PictureSelector.obtainMultipleResult. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = getPictureCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
