/*
 * Hosts four order tabs in a ViewPager linked to a TabLayout, each tab backed by an OrderFragment
 * built with its title. onCreate must fill titleAry before initTabLayout, which builds one tab and
 * one fragment per title. initViews must run before that, so that tabLayout and viewPager are
 * already found.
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
import com.lanrolix.duoduo.fragment.OrderFragment;
import com.lanrolix.duoduo.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {

    private String clickEnterTitle = "";
    /**
     * TabLayout ViewPager
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Tab titles, also passed to ViewPagerAdapter and to each OrderFragment. They are set in
     * initDefaultData.
     */
    private String[] titleAry = null;
    private List<Fragment> fragments = new ArrayList<>();
    private Button bt_back;
    private RelativeLayout rl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        this.initDefaultData();
        initViews();
        initTabLayout();
        initListenes();
    }

    private void initDefaultData() {
        titleAry = new String[]{"全部", "已付款", "已结算", "已失效"};
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tb_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        // initTabLayout runs later and sets MODE_FIXED, so the tabs end up fixed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this,rl_title);
    }

    private void initTabLayout() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < titleAry.length; i++) {
            String tabTitle = titleAry[i];
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
            // Fragments are added in the same order as the titles, so index i in both refers to
            // the same tab.
            fragments.add(new OrderFragment(this,titleAry[i]));
        }

        pagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), titleAry, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager replaces the tabs added in the loop above with ones built from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        // The screen starts on the first tab.
        viewPager.setCurrentItem(0);
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
