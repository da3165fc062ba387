/*
 * Robolectric tests for Main's bottom tab bar and its back key, with Main built without any login
 * call. The first test taps each tab in turn and ends back on Home. After each tap it asks shown
 * which fragment in the frame container is visible; the arrays pair each tab with its fragment by
 * index. The second test sends one back-key press and expects the exit prompt while the screen
 * stays open.
 */
package com.lanrolix.duoduo;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lanrolix.duoduo.fragment.CircleFragment;
import com.lanrolix.duoduo.fragment.HomeFragment;
import com.lanrolix.duoduo.fragment.MyFragment;
import com.lanrolix.duoduo.fragment.NewsFragment;
import com.lanrolix.duoduo.fragment.VipFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
            // Gives the fragment transaction time to commit before the visible fragment is read.
            AppTestRunner.idleFor(50);
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    @Test
    public void oneBackPressAsksForASecond() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press within 2 s calls System.exit, which would end the test JVM: not run here.
    }

    /**
     * Tabs keep their fragments in the container and hide the inactive ones, so the one not hidden
     * is the shown one. The assertion fails if two are visible at once, and null comes back if
     * none is.
     */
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
