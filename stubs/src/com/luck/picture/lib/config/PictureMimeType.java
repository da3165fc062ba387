// Stand-in for the picture picker library's PictureMimeType: the kinds of media to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    /** 2 for a video mime type ("video/..."), else 1 (a picture). */
    public static int pictureToVideo(String pictureType) {
        return pictureType.startsWith("video") ? 2 : 1;
    }
}
