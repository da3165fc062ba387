/*
 * Shows a horizontally swiping set of pictures in a ViewPager that fills this view. Each page is
 * an ImageView loaded by Glide from one URL. setViewUrls copies the list and installs a new
 * adapter, so later changes to the caller's list have no effect until it is called again. Page
 * changes and page taps go to optional listeners by position.
 */
package com.lanrolix.duoduo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager: one page per picture URL.
 */
public class BannerView extends FrameLayout {
    private ViewPager viewPager;
    /**
     * Replaced as a whole by setViewUrls, never changed in place.
     */
    private List<String> urls = new ArrayList<>();
    private BannerOnPageChangeListener pageChangeListener;
    private OnBannerItemClickListener itemClickListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registered once here. The listener field is read on each page change, so it can be set
        // or replaced at any time.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    public void setViewUrls(List<String> viewUrls) {
        urls = new ArrayList<>(viewUrls);
        // A new adapter makes the pager rebuild its pages from the new list.
        viewPager.setAdapter(new BannerAdapter());
    }

    public void setBannerOnPageChangeListener(BannerOnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        itemClickListener = listener;
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so a view matches only its own object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position is captured when the page is created, as the index into urls at
                        // that time.
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            Glide.with(getContext()).load(urls.get(position)).into(iv);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView created for this page when the pager drops it.
            container.removeView((View) object);
        }
    }

    public interface BannerOnPageChangeListener {
        void onPageSelected(int position);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
