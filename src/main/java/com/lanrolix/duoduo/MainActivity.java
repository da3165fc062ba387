/*
 * Hosts the bottom tab bar and swaps five tab fragments inside one FrameLayout. Each fragment is
 * created the first time its tab is tapped. It is added once through addFragment, which also
 * records it in fragmentList, and then showFragment shows it and hides every other recorded
 * fragment. initView must run before initFragment, which creates and shows the home fragment
 * during onCreate. The back key must be pressed twice within two seconds before the app exits.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrolix.duoduo.fragment.CircleFragment;
import com.lanrolix.duoduo.fragment.HomeFragment;
import com.lanrolix.duoduo.fragment.MyFragment;
import com.lanrolix.duoduo.fragment.NewsFragment;
import com.lanrolix.duoduo.fragment.VipFragment;
import com.lanrolix.duoduo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout framelayout;
	private RadioGroup radioGroup;
	private TextView tv_vip;
	private RadioButton radio_home, radio_circle, radio_my, radio_vip, radio_news;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always show the hint.
	 */
	private long exitTime = 0;
	private HomeFragment fragment_Home;// 首頁
	private CircleFragment fragment_Circle;// 圈子
	private MyFragment fragment_My;// 我的
	private VipFragment fragment_Vip;// VIP
	private NewsFragment fragment_news;// NEWS
	/**
	 * Holds only fragments that went through addFragment, in the order their tabs were first
	 * opened; showFragment walks it to hide all but one.
	 */
	private List<Fragment> fragmentList = new ArrayList<>();// Fragment集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initFragment();
	}

	private void initView() {
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		radio_home = (RadioButton) findViewById(R.id.radio_home);
		radio_circle = (RadioButton) findViewById(R.id.radio_circle);
		radio_my = (RadioButton) findViewById(R.id.radio_my);
		radio_vip = (RadioButton) findViewById(R.id.radio_vip);
		radio_news = (RadioButton) findViewById(R.id.radio_news);

		// Marks the home button as checked so the tab bar matches the fragment that initFragment
		// shows.
		radioGroup.check(R.id.radio_home);

		radio_home.setOnClickListener(this);
		radio_circle.setOnClickListener(this);
		radio_my.setOnClickListener(this);
		radio_vip.setOnClickListener(this);
		tv_vip.setOnClickListener(this);
		radio_news.setOnClickListener(this);
	}

	private void initFragment() {
		fragment_Home = new HomeFragment();
		addFragment(fragment_Home);
		showFragment(fragment_Home);
	}

	/** 添加Fragment */
	private void addFragment(Fragment fragment) {
		// A repeat tap on the same tab skips this block, so the fragment is not added twice and
		// fragmentList gets no duplicate.
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.framelayout, fragment).commit();
			fragmentList.add(fragment);
		}
	}

	/** 显示Frament */
	private void showFragment(Fragment fragment) {
		// Each other fragment is hidden in its own transaction, then the target is shown in a last
		// one.
		for (Fragment frag : fragmentList) {
			if (frag != fragment) {
				getSupportFragmentManager().beginTransaction().hide(frag).commit();
			}
		}
		getSupportFragmentManager().beginTransaction().show(fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_circle:
			if (fragment_Circle == null) {
				fragment_Circle = new CircleFragment();
			}
			addFragment(fragment_Circle);
			showFragment(fragment_Circle);
			break;
		case R.id.radio_home:
			if (fragment_Home == null) {
				fragment_Home = new HomeFragment();
			}
			addFragment(fragment_Home);
			showFragment(fragment_Home);
			break;
		case R.id.radio_my:
			if (fragment_My == null) {
				fragment_My = new MyFragment();
			}
			addFragment(fragment_My);
			showFragment(fragment_My);
			break;
		case R.id.radio_news:
			if (fragment_news == null) {
				fragment_news = new NewsFragment();
			}
			addFragment(fragment_news);
			showFragment(fragment_news);
			break;
		// Tapping the separate VIP label checks the VIP radio button and then falls through into
		// the radio_vip case, so both paths share one fragment.
		case R.id.tv_vip:
			radioGroup.check(R.id.radio_vip);
		case R.id.radio_vip:
			if (fragment_Vip == null) {
				fragment_Vip = new VipFragment();
			}
			addFragment(fragment_Vip);
			showFragment(fragment_Vip);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		/* 监听到返回键时间触发操作 */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			/* 如果2秒内连续按下返回按钮两次，则退出程序 */
			if (System.currentTimeMillis() - exitTime > 2000) {
				// 显示信息
				ToastUtils.showToast(this,"再按一次退出程序");
				// 记录这次按下的时间
				exitTime = System.currentTimeMillis();
			} else {
				// 退出应用
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default handling does not close the
			// activity on the first press.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
