/*
 * Shows full-screen, zoomable product pictures. onCreate reads the "imgs" URL array from the
 * Intent and hands it to an inner PagerAdapter, which builds one PhotoView page per URL only when
 * the pager asks for it. Tapping any picture closes the activity.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrolix.duoduo.utils.GlideUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * 商品图片浏览: pager over the "imgs" URLs.
 * adapter.ImgAdapter can't serve here: it casts its activity to ImageActivity and reads
 * its first page as a local file.
 */
public class ImageBrowseActivity extends BaseActivity {
    private ViewPager viewPager;
    private String[] imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        // This can be null when the extra is absent, and getCount then reports zero pages instead
        // of failing.
        imgs = getIntent().getStringArrayExtra("imgs");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new BrowseAdapter());
    }

    class BrowseAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs == null ? 0 : imgs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a page matches its key
            // only by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key handed back is that same view, so it can be removed from the pager directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with no parent and added by hand below, because instantiateItem
            // must attach the page to the container itself.
            View view = LayoutInflater.from(ImageBrowseActivity.this).inflate(R.layout.img_browse, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
            GlideUtils.loadImage(ImageBrowseActivity.this, imgs[position], R.drawable.imgplaceholders2, R.drawable.imgplaceholders2, photoView);
            // 点击图片关闭
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(view);
            return view;
        }
    }
}
