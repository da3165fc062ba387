package com.lanrolix.duoduo;

import android.support.v4.app.Fragment;

import com.lanrolix.duoduo.fragment.CircleFragment;
import com.lanrolix.duoduo.fragment.HomeFragment;
import com.lanrolix.duoduo.fragment.MyFragment;
import com.lanrolix.duoduo.fragment.NewsFragment;
import com.lanrolix.duoduo.fragment.VipFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndEachTabOpensItsFragment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        int[] tabs = {R.id.radio_circle, R.id.radio_vip, R.id.radio_news, R.id.radio_my, R.id.radio_home};
        Class<?>[] fragments = {CircleFragment.class, VipFragment.class, NewsFragment.class, MyFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            AppTestRunner.idleFor(50);
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.framelayout && !fragment.isHidden()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
