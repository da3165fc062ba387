/*
 * Shows three tabs backed by a ViewPager. Each page is a GroupFragment built with this activity
 * and its tab title. titleAry drives both the tabs and the fragment list, so the two stay
 * index-aligned. onCreate fills the titles before building the tabs, because initTabLayout reads
 * titleAry.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanrolix.duoduo.adapter.ViewPagerAdapter;
import com.lanrolix.duoduo.fragment.GroupFragment;
import com.lanrolix.duoduo.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button bt_back;
    private String clickEnterTitle = "";
    private String[] titleAry = null;
    private ViewPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private RelativeLayout rl_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // Must precede initTabLayout; titleAry is null until this runs.
        initDefaultData();
        initViews();
        initTabLayout();
        initListenes();
    }

    //初始化数据
    private void initDefaultData() {
        titleAry = new String[] {"运营商","超级会员","喵喵会员"};
    }
    private void initViews() {
        tabLayout=(TabLayout)findViewById(R.id.tb_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        bt_back=(Button)findViewById(R.id.bt_back);
        rl_title=(RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);// 设置顶部控件布局
        StatusBarUtil.setPaddingSmart(this, rl_title);
    }

    private void initTabLayout() {
        // Replaces the scrollable mode set in initViews. Fixed mode spreads the three tabs across
        // the full width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int index = 0; index < titleAry.length; index++) {
            String tabTitle = titleAry[index];
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
            // Fragment i receives the same title as tab i, so each page knows which category it
            // lists.
            fragments.add(new GroupFragment(GroupActivity.this,titleAry[index]));
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titleAry, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs and pager so that tapping a tab or swiping a page keeps both in step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupActivity.this.finish();
            }
        });
    }
}
