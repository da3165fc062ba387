/*
 * Shows a list of image paths as swipeable, zoomable PhotoView pages in a ViewPager, and tapping
 * any page finishes the hosting ImageActivity. The ViewPager calls instantiateItem to build each
 * page and add it to the container, and calls destroyItem to remove it. The inflated layout itself
 * is returned as the page key, which is why isViewFromObject can compare by identity.
 */
package com.lanrolix.duoduo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrolix.duoduo.ImageActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.ImageUtils;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImgAdapter extends PagerAdapter {
    ImageActivity imageActivity;
    Context mContext;
   List<String> imgs;

    public ImgAdapter(Activity imageActivity, Context context, List<String> pics) {
        // The cast ties this adapter to ImageActivity; passing any other Activity throws
        // ClassCastException at construction.
        this.imageActivity = (ImageActivity) imageActivity;
        mContext = context;
        imgs = pics;
    }

    @Override
    public int getCount() {
        // The page count follows the stored list reference, so a null list fails here.
        return imgs.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison holds only because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout is inflated with a null parent, so it is not attached until addView below.
        final LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.img_browse, null);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
        // The first entry is a local file path; the others are loaded through Glide.
        if(position==0){
            // Entry 0 becomes a file Uri and is decoded through ImageUtils into a Bitmap rather
            // than going through Glide.
            Uri imageUri= Uri.fromFile(new File(imgs.get(position)));
        Log.i("2333",imageUri.toString());
        Bitmap bitmaps = ImageUtils.getBitmapFromUri(imageUri,mContext);
            photoView.setImageBitmap(bitmaps);

        }else {
            GlideUtils.loadImage(mContext,imgs.get(position),R.drawable.imgplaceholders2,R.drawable.imgplaceholders2,photoView);

        }
       photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes the whole viewer, not just the current page.
                imageActivity.finish();
            }
        });
        ((ViewPager) container).addView(view);
        return view;
    }
}
