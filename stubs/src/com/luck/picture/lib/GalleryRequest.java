// Stand-in for the picture picker library's selection builder (what PictureSelector.openGallery
// returns). The picking is done by the system's gallery, asked for images: only the maximum
// count matters (one or several); the other settings are taken and ignored.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class GalleryRequest {

    private final Activity mActivity;
    private int mMaxSelectNum = 9;

    GalleryRequest(Activity activity) {
        mActivity = activity;
    }

    public GalleryRequest maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    public GalleryRequest minSelectNum(int minSelectNum) {
        return this;
    }

    public GalleryRequest imageSpanCount(int imageSpanCount) {
        return this;
    }

    public GalleryRequest selectionMode(int selectionMode) {
        return this;
    }

    public GalleryRequest previewImage(boolean previewImage) {
        return this;
    }

    public GalleryRequest isCamera(boolean isCamera) {
        return this;
    }

    public GalleryRequest isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public GalleryRequest enableCrop(boolean enableCrop) {
        return this;
    }

    public GalleryRequest compress(boolean compress) {
        return this;
    }

    public GalleryRequest synOrAsy(boolean synOrAsy) {
        return this;
    }

    public GalleryRequest glideOverride(int width, int height) {
        return this;
    }

    public GalleryRequest withAspectRatio(int x, int y) {
        return this;
    }

    public GalleryRequest hideBottomControls(boolean hide) {
        return this;
    }

    public GalleryRequest isGif(boolean isGif) {
        return this;
    }

    public GalleryRequest freeStyleCropEnabled(boolean freeStyleCropEnabled) {
        return this;
    }

    public GalleryRequest circleDimmedLayer(boolean circleDimmedLayer) {
        return this;
    }

    public GalleryRequest showCropFrame(boolean showCropFrame) {
        return this;
    }

    public GalleryRequest showCropGrid(boolean showCropGrid) {
        return this;
    }

    public GalleryRequest openClickSound(boolean openClickSound) {
        return this;
    }

    public GalleryRequest selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    public GalleryRequest minimumCompressSize(int size) {
        return this;
    }

    /** Asks the system for images; the answer comes to onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Any maximum above one allows multiple picks with no upper limit, because the system
        // picker takes no count, unlike the library's own picker, which stops at maxSelectNum.
        if (mMaxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
