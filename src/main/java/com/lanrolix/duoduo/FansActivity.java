/*
 * Shows fan lists in three tabs, each tab holding a FansFragment built from its title, with a
 * TabLayout tied to a ViewPager. onCreate must fill titleAry before initTabLayout loops over it.
 * Tapping the menu area opens a popup below the tv_menu label, and picking one of its three
 * entries rewrites that label and dismisses the popup.
 */
package com.lanrolix.duoduo;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.adapter.ViewPagerAdapter;
import com.lanrolix.duoduo.fragment.FansFragment;
import com.lanrolix.duoduo.utils.PopupWindowUtil;
import com.lanrolix.duoduo.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/*
粉丝Activity
 */
public class FansActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private TextView tv_menu;
    private Button bt_back;
    private LinearLayout layout_menu;
    private PopupWindow mPopupWindow;
    private String clickEnterTitle="";
    private String[] titleAry=null;
    private RelativeLayout rl_title;
    /**
     * Index i holds the fragment for titleAry[i], so tab order, page order and titles stay in
     * step.
     */
    private List<Fragment> fragments=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        // Must run before initTabLayout, which reads titleAry's length and entries.
        initDefaultData();
        initViews();
        initTabLayout();
        initListenes();
    }
    //初始化标签标题
    private void initDefaultData(){
        titleAry = new String[]{"全部粉丝","直属粉丝","推荐粉丝"};
    }
    private void initViews(){
        tabLayout = (TabLayout) findViewById(R.id.tb_tab);
        viewPager=(ViewPager) findViewById(R.id.vp_pager);
        tv_menu=(TextView) findViewById(R.id.tv_menu);
        layout_menu=(LinearLayout) findViewById(R.id.layout_menu);
        // initTabLayout later sets MODE_FIXED, and that later call is the mode in effect.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        bt_back=findViewById(R.id.bt_back);
        rl_title=findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
    }

    //初始化列表
    private void initTabLayout(){
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
            for(int i=0;i<titleAry.length;i++){
                String tabTitle=titleAry[i];
                tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
                // Each fragment receives the activity and its own tab title.
                fragments.add(new FansFragment(FansActivity.this,titleAry[i]));
            }
            // The adapter receives the titles and fragments in the same order, and
            // setupWithViewPager below takes the tab labels from it.
            pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titleAry, fragments);
            viewPager.setAdapter(pagerAdapter);
            //将TabLayout和ViewPager关联起来。
            tabLayout.setupWithViewPager(viewPager);
            // Opens on the first tab, "全部粉丝".
            viewPager.setCurrentItem(0);
    }
    private void initListenes(){
        layout_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is taken on the whole layout_menu area, but the popup is placed
                // against tv_menu.
                showPopupWindow(tv_menu);
            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /*
    全部显示的pop
     */
    private View getPopupWindowContentView() {
        int layoutId = R.layout.pop_top;
        // A new content view is inflated on every call, so each popup gets fresh listeners.
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        TextView tv_all=(TextView)contentView.findViewById(R.id.tv_all);
        TextView tv_vip=(TextView)contentView.findViewById(R.id.tv_vip);
        TextView tv_vip1=(TextView)contentView.findViewById(R.id.tv_vip1);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A choice here only changes tv_menu's text and closes the popup. The null check
                // covers mPopupWindow, which showPopupWindow assigns after this view is built.
                tv_menu.setText("全部");
                if(mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

            }
        });
        tv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_menu.setText("超级会员");
                if(mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

            }
        });
        tv_vip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_menu.setText("喵喵会员");
                if(mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

            }
        });
        return contentView;
    }
    /**
     * 显示下拉框
     */
    private void showPopupWindow(View anchorView) {
        View contentView = getPopupWindowContentView();
        // A new PopupWindow replaces the field on every show; the true flag makes it focusable,
        // and the empty ColorDrawable background lets a touch outside close it.
        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // Returns the x and y position for the popup, worked out from the anchor and the content
        // size.
        int[] windowPos = PopupWindowUtil.calculatePopWindowPos(anchorView, contentView);
        int xOff = 20;// 可以自己调整偏移
        // Shifts the popup left by 20 pixels; an x of 300 becomes 280.
        windowPos[0] -= xOff;
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, windowPos[0], windowPos[1]);
    }
}
