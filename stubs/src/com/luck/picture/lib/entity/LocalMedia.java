// Stand-in for the picture picker library's LocalMedia: one picked file, by path and mime type.
// Nothing is cropped here, so the cropped path is the file's own path.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }
}
