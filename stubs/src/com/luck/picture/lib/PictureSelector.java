// Stand-in for the picture picker library's PictureSelector: opens the system's gallery and
// reads the picked pictures back as LocalMedia. A picture given as a content:// Uri is copied
// into the app's cache (see PictureFileUtils), so every LocalMedia has a file path.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** The application of the last create(), used to read the picked pictures back. */
    private static Context sContext;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public GalleryRequest openGallery(int mimeType) {
        return new GalleryRequest(mActivity);
    }

    /** The pictures the gallery returned in data (one Uri, or several as clip data). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addMedia(result, clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addMedia(result, data.getData());
        }
        return result;
    }

    private static void addMedia(List<LocalMedia> result, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            result.add(new LocalMedia(uri.getPath(), mimeType != null ? mimeType : "image/jpeg"));
            return;
        }
        ContentResolver resolver = sContext.getContentResolver();
        String mimeType = resolver.getType(uri);
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File dir = PictureFileUtils.getPictureCacheDir(sContext);
        dir.mkdirs();
        File file = new File(dir, "pick_" + System.currentTimeMillis() + "_" + result.size()
                + "." + (extension != null ? extension : "jpg"));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            result.add(new LocalMedia(file.getPath(), mimeType));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
