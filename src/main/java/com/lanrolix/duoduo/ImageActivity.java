/*
 * Shows a swipeable set of images, with picPath as the first page followed by each entry of the
 * "imgs" array. The "isShare" extra picks the starting page: "0" opens picPath, while any other
 * value opens page 1.
 */
package com.lanrolix.duoduo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanrolix.duoduo.adapter.ImgAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView numberText;
    private List<String> picUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        Intent intent = getIntent();
        String isShare = intent.getStringExtra("isShare");
        String[] imgs = intent.getExtras().getStringArray("imgs");
        String picPath = intent.getStringExtra("picPath");
        if (imgs != null && imgs.length > 0) {
            for (int i = 0; i < imgs.length; i++) {
                String url = imgs[i];
                picUrls.add(url);
            }
        }
        // Inserted after the loop so picPath always ends up first; imgs {a,b} with picPath p gives
        // [p, a, b].
        picUrls.add(0,picPath);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ImgAdapter adapter = new ImgAdapter(this, this, picUrls);
        viewPager.setAdapter(adapter);
        // Page 1 is the first entry of imgs. If imgs is empty, ViewPager clamps the index to the
        // last page, which is picPath.
        if(isShare.equals("0")){
            viewPager.setCurrentItem(0);
        }else{
            viewPager.setCurrentItem(1);
        }

    }
}
