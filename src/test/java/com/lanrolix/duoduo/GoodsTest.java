/*
 * Robolectric tests that drive the home screen, goods lists, search and details activities against
 * a stub backend, asserting on what the adapters hold and what the views show. The static helpers
 * start each activity and use waitFor until its list has rows or its empty state shows, so a test
 * can assert as soon as they return. drag sends a synthetic touch gesture through the decor view,
 * so pull-to-refresh and pull-up paging run through the real view tree. Tests change backend state
 * through the StubServer singleton with addGoods, setDown and reset, and take waitFor, idleFor,
 * login and texts from AppTestRunner.
 */
package com.lanrolix.duoduo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.lanrolix.duoduo.bean.GoodsBean;
import com.lanrolix.duoduo.view.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home, the goods lists, sorting and paging, search, details. */
@RunWith(AppTestRunner.class)
public class GoodsTest {
    /**
     * Base of every list endpoint; tests compare an intent's url extra with this plus an endpoint
     * name.
     */
    static final String API = "https://api.shop.example:10088/duoduo/app/Coupon/";

    /** A finger drag on the screen from y0 to y1 (through the real view tree). */
    static void drag(Activity a, float y0, float y1) throws Exception {
        // The decor view, not a single widget, gets the events, so the scroll and refresh
        // containers see the gesture as they would a real finger.
        View v = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // x stays at 160, so the gesture is purely vertical: y0 greater than y1 moves the finger
        // up (pull up for the next page), y0 less than y1 moves it down (pull to refresh).
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart step linearly; for drag(a, 440, 130) y goes through 378, 316,
            // 254, 192 and 130.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 160, y0 + (y1 - y0) * i / 5, 0));
        }
        // UP comes 10 ms after the last move, which is at t + 50.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, y1, 0));
        // Idles before returning, so the work the gesture queued can run before the caller
        // asserts.
        idleFor(50);
    }

    /**
     * Reads the items from the adapter rather than from visible children, so off-screen rows count
     * too; each item is cast to GoodsBean, so it only suits adapters holding GoodsBean.
     */
    static List<GoodsBean> goods(Activity a, int id) {
        AdapterView<?> v = a.findViewById(id);
        List<GoodsBean> l = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) l.add((GoodsBean) v.getAdapter().getItem(i));
        return l;
    }

    /**
     * GoodsBean keeps numbers as text; a non-numeric field throws NumberFormatException and fails
     * the test.
     */
    static double d(String s) {
        return Double.parseDouble(s);
    }

    /**
     * Compares neighbours: with up true each key must be no greater than the next, with up false
     * no smaller; equal keys pass. Keys 3, 5, 5 pass up but fail down at the 3 < 5 pair.
     */
    static boolean sorted(List<GoodsBean> l, ToDoubleFunction<GoodsBean> key, boolean up) {
        for (int i = 1; i < l.size(); i++) {
            double a = key.applyAsDouble(l.get(i - 1)), b = key.applyAsDouble(l.get(i));
            if (up ? a > b : a < b) return false;
        }
        // A list of zero or one item returns false, so an empty reload can never count as sorted.
        return l.size() > 1;
    }

    /**
     * setup runs the activity through create, start and resume; the wait ends on either rows in
     * the grid or the no-data layout, and callers assert which.
     */
    static CommodityActivity open(Intent it) throws Exception {
        CommodityActivity c = Robolectric.buildActivity(CommodityActivity.class, it).setup().get();
        waitFor(() -> goods(c, R.id.lk_gridview).size() > 0 || c.findViewById(R.id.layout_nodata).isShown());
        return c;
    }

    static CommodityActivity search(String word) throws Exception {
        // Same cid and is_QJ extras the search screen is shown to send in
        // searchFromHomeListsMatchingGoods.
        return open(new Intent().putExtra("url", API + "getCouponListByTitle").putExtra("cid", "search")
                .putExtra("title", word).putExtra("is_QJ", "1"));
    }

    static MainActivity home() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for exactly 20 rows, the home feed's first page; the paging test counts on from
        // this.
        waitFor(() -> goods(a, R.id.lk_gridview).size() == 20);
        return a;
    }

    static CommodityDetailsActivity details(Intent it) throws Exception {
        CommodityDetailsActivity d = Robolectric.buildActivity(CommodityDetailsActivity.class, it).setup().get();
        // Ends on guess-you-like rows or on layout_data showing, which the unknown-id case relies
        // on.
        waitFor(() -> goods(d, R.id.list_goods).size() > 0 || d.findViewById(R.id.layout_data).isShown());
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ViewPager pager(Activity a) {
        // The ViewPager is taken as the banner's first child.
        return (ViewPager) ((BannerView) a.findViewById(R.id.banner)).getChildAt(0);
    }

    /** The bottom bar's commission text (the guess-you-like rows have their own). */
    static String commission(Activity a) {
        // Searching inside rl_bottoms keeps findViewById from returning a list row's view with the
        // same id.
        return ((TextView) a.findViewById(R.id.rl_bottoms).findViewById(R.id.tv_commission)).getText().toString();
    }

    static double price(GoodsBean g) {
        // Price after coupon: price 99 with couponprice 20 gives 79.
        return d(g.price) - d(g.couponprice);
    }

    @Test
    public void homeLoadsRefreshesPagesAndGoesBackToTop() throws Exception {
        MainActivity a = home();
        AdapterView<?> cats = a.findViewById(R.id.gv_gridview);
        // Categories load separately from the goods, so their own wait is needed.
        waitFor(() -> cats.getAdapter().getCount() == 5);
        assertEquals(Arrays.asList("女装", "美食", "数码", "美妆", "家居"), texts(cats));
        assertEquals(3, pager(a).getAdapter().getCount());
        View top = a.findViewById(R.id.btn_totop);
        ScrollView sv = a.findViewById(R.id.my_scrollView);
        assertEquals(View.GONE, top.getVisibility());
        // Scrolling to the content's height must show the back-to-top button without any wait.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        assertEquals(View.VISIBLE, top.getVisibility());
        // A pull up at the bottom loads page 2, taking the feed from 20 to 22 rows.
        drag(a, 350, 100);
        waitFor(() -> goods(a, R.id.lk_gridview).size() == 22);
        HashSet<String> ids = new HashSet<>();
        for (GoodsBean g : goods(a, R.id.lk_gridview)) ids.add(g.numiid);
        // A set of 22 distinct ids shows page 2 repeats no page-1 goods.
        assertEquals(22, ids.size());
        top.performClick();
        assertEquals(0, sv.getScrollY());
        assertEquals(View.GONE, top.getVisibility());
        // A pull down at the top refreshes back to the first 20 rows.
        drag(a, 100, 350);
        waitFor(() -> goods(a, R.id.lk_gridview).size() == 20);
        idleFor(300);
        // After the refresh settles the categories are still 5, not added again.
        assertEquals(5, cats.getAdapter().getCount());
    }

    @Test
    public void themesAndCategoryOpenTheirLists() throws Exception {
        MainActivity a = home();
        // Seconds since the epoch, the unit the flash rule compares endtime in.
        long now = System.currentTimeMillis() / 1000;
        int[] pics = {R.id.iv_tuijian, R.id.iv_qianggou, R.id.iv_chaoji, R.id.iv_shipin, R.id.iv_baoyou};
        String[] titles = {"今日推荐", "限时抢购", "超级划算", "视频购", "9块9包邮"};
        String[] paths = {"getTodyCommend", "getFlash", "getSuperBargain", "getVideoCoupon", "getJJMailed"};
        int[] counts = {4, 3, 6, 2, 3};
        // One rule per theme, by index: settop is 1; ends within the next 86400 s; coupon at least
        // 40% of price (price 30 needs couponprice 12 or more); has a videoId; price after coupon
        // at most 9.9.
        List<Predicate<GoodsBean>> rules = Arrays.asList(g -> g.settop.equals("1"),
                g -> d(g.endtime) > now && d(g.endtime) - now <= 86400,
                g -> d(g.couponprice) >= d(g.price) * 0.4, g -> !g.videoId.isEmpty(),
                g -> d(g.price) - d(g.couponprice) <= 9.9);
        for (int i = 0; i < pics.length; i++) {
            a.findViewById(pics[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its click started.
            Intent it = shadowOf(a).getNextStartedActivity();
            assertEquals(API + paths[i], it.getStringExtra("url"));
            assertEquals("istype", it.getStringExtra("cid"));
            assertEquals(titles[i], it.getStringExtra("title"));
            assertEquals("0", it.getStringExtra("is_QJ"));
            CommodityActivity c = open(it);
            assertEquals(titles[i], text(c, R.id.tv_title));
            List<GoodsBean> l = goods(c, R.id.lk_gridview);
            // The theme title is the failure message, so a wrong count names its theme.
            assertEquals(titles[i], counts[i], l.size());
            for (GoodsBean g : l) assertTrue(titles[i] + " " + g.numiid, rules.get(i).test(g));
            View play = ((AdapterView<?>) c.findViewById(R.id.lk_gridview)).getChildAt(0).findViewById(R.id.ib_video);
            // Only the video theme, index 3, shows a play button on its first row.
            assertEquals(i == 3, play.isShown());
        }
        ((AdapterView<?>) a.findViewById(R.id.gv_gridview)).performItemClick(null, 2, 0);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(API + "getCouponByCid", it.getStringExtra("url"));
        assertEquals("3", it.getStringExtra("cid"));
        CommodityActivity c = open(it);
        assertEquals("数码", text(c, R.id.tv_title));
        // The category list hides rl_youhuijuan.
        assertEquals(View.GONE, c.findViewById(R.id.rl_youhuijuan).getVisibility());
        List<GoodsBean> l = goods(c, R.id.lk_gridview);
        assertEquals(4, l.size());
        for (GoodsBean g : l) assertEquals("3", g.cjcId);
    }

    @Test
    public void commoditySortsSwitchesAndPages() throws Exception {
        CommodityActivity c = open(new Intent().putExtra("url", API + "getCouponByCid").putExtra("cid", "5")
                .putExtra("title", "家居").putExtra("is_QJ", "0"));
        // The stub holds 7 goods for cid 5.
        assertEquals(7, goods(c, R.id.lk_gridview).size());
        // rows[i] pairs with keys[i]; the first three sort descending by start time, commission
        // and coupon, and rl_sort goes last so the default order, ascending by id, is restored and
        // checked.
        String[] rows = {"rl_sort1", "rl_sort2", "rl_sort3", "rl_sort"};
        List<ToDoubleFunction<GoodsBean>> keys = Arrays.asList(g -> d(g.starttime), g -> d(g.commission),
                g -> d(g.couponprice), g -> d(g.id));
        for (int i = 0; i < 4; i++) {
            c.findViewById(R.id.layout_synthesize).performClick();
            // Each click opens a fresh popup, so the latest one is read every pass.
            PopupWindow pop = shadowOf(c.getApplication()).getLatestPopupWindow();
            assertEquals(Arrays.asList("综合排序", "最新上架", "佣金最高", "券额最高"), texts(pop.getContentView()));
            // Row ids are looked up by name, so rows can hold strings.
            pop.getContentView().findViewById(c.getResources().getIdentifier(rows[i], "id", c.getPackageName())).performClick();
            assertFalse(pop.isShowing());
            // Each sort reloads the same 7 goods in a new order.
            waitFor(() -> goods(c, R.id.lk_gridview).size() == 7);
            assertTrue(rows[i], sorted(goods(c, R.id.lk_gridview), keys.get(i), i == 3));
        }
        ToDoubleFunction<GoodsBean> price = GoodsTest::price, sales = g -> d(g.volume);
        // layout_pic is tapped twice, then layout_sales twice; i even checks ascending, so tap 0
        // is price up, tap 1 price down, tap 2 sales up, tap 3 sales down.
        for (int i = 0; i < 4; i++) {
            c.findViewById(i < 2 ? R.id.layout_pic : R.id.layout_sales).performClick();
            waitFor(() -> goods(c, R.id.lk_gridview).size() == 7);
            assertTrue("tap " + i, sorted(goods(c, R.id.lk_gridview), i < 2 ? price : sales, i % 2 == 0));
        }
        List<GoodsBean> shown = goods(c, R.id.lk_gridview);
        // layout_cut swaps the grid for the list, keeping the same goods in the same order.
        c.findViewById(R.id.layout_cut).performClick();
        assertTrue(c.findViewById(R.id.list_goods).isShown());
        assertFalse(c.findViewById(R.id.lk_gridview).isShown());
        assertEquals(shown, goods(c, R.id.list_goods));
        // one page only: at its end a pull up asks nothing more, a pull down at the top reloads
        drag(c, 440, 130);
        drag(c, 440, 130);
        // The dialog is captured after two pulls have reached the end, so the third pull can be
        // shown to open none.
        Dialog loading = ShadowDialog.getLatestDialog();
        drag(c, 440, 130);
        idleFor(300);
        // The same dialog means the third pull made no request.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(shown, goods(c, R.id.list_goods));
        assertFalse(c.findViewById(R.id.layout_nodata).isShown());
        drag(c, 130, 440);
        drag(c, 130, 440);
        drag(c, 130, 440);
        // A new dialog means the pulls down started a reload.
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(7, goods(c, R.id.list_goods).size());
        c.findViewById(R.id.layout_cut).performClick();
        assertTrue(c.findViewById(R.id.lk_gridview).isShown());
        // a sort after a pull up to page 2 starts again from page 1 of the new order
        String g = "{\"numiid\": \"6001000001%d\", \"cid\": \"5\", \"title\": \"置物篮\", \"price\": \"%d\", \"couponprice\": \"0\","
                + " \"volume\": \"%d\", \"commissionrate\": \"20\", \"usertype\": \"0\", \"settop\": \"0\", \"nick\": \"巧收纳\", \"starttime\": \"0\", \"endtime\": \"+1d\"}";
        List<String> more = new ArrayList<>();
        // Sixteen goods with numiid suffixes 10 to 25, price and volume equal to the suffix; with
        // the 7 already there that is 23, a page of 20 plus 3.
        for (int i = 10; i < 26; i++) more.add(String.format(g, i, i, i));
        StubServer.get().addGoods("[" + String.join(",", more) + "]");
        // A pull down reloads so the added goods are served.
        drag(c, 130, 440);
        waitFor(() -> goods(c, R.id.lk_gridview).size() == 20);
        // Bounded at 20 pulls, since reaching the end of the grid may take several drags.
        for (int i = 0; i < 20 && goods(c, R.id.lk_gridview).size() < 23; i++) drag(c, 440, 130);
        waitFor(() -> goods(c, R.id.lk_gridview).size() == 23);
        c.findViewById(R.id.layout_pic).performClick();
        waitFor(() -> goods(c, R.id.lk_gridview).size() > 0);
        // 20 rows, not 23: the price sort started again from page 1.
        assertEquals(20, goods(c, R.id.lk_gridview).size());
        assertTrue(sorted(goods(c, R.id.lk_gridview), price, true));
    }

    @Test
    public void commodityPagingAfterABackendDownOrNoNetwork() throws Exception {
        String g = "{\"numiid\": \"6001000001%d\", \"cid\": \"5\", \"title\": \"置物篮\", \"price\": \"%d\", \"couponprice\": \"0\","
                + " \"volume\": \"1\", \"commissionrate\": \"20\", \"usertype\": \"0\", \"settop\": \"0\", \"nick\": \"巧收纳\", \"starttime\": \"0\", \"endtime\": \"+1d\"}";
        List<String> more = new ArrayList<>();
        for (int i = 10; i < 26; i++) more.add(String.format(g, i, i));
        StubServer.get().addGoods("[" + String.join(",", more) + "]");
        CommodityActivity c = open(new Intent().putExtra("url", API + "getCouponByCid").putExtra("cid", "5")
                .putExtra("title", "家居").putExtra("is_QJ", "0"));
        // 7 stub goods plus 16 added make 23, of which page 1 shows 20.
        assertEquals(20, goods(c, R.id.lk_gridview).size());
        // a pull up that fails gives its page back: page 2 is asked again once the backend is up
        StubServer.get().setDown("app/Coupon/getCouponByCid");
        Dialog first = ShadowDialog.getLatestDialog();
        // Pulls until a new dialog shows a request went out, at most 20 times.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == first; i++) drag(c, 440, 130);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // reset also drops the added goods, so they are added again.
        StubServer.get().reset();
        StubServer.get().addGoods("[" + String.join(",", more) + "]");
        // so does one without network, and the pull can be made again
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the network after the null below.
        NetworkInfo on = cm.getActiveNetworkInfo();
        // No active network stands for no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        drag(c, 440, 130);
        // Without a network the pull shows this toast instead of asking.
        assertEquals("网络已断开,请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(on);
        drag(c, 440, 130);
        // 23 rows prove page 2 was asked again after both failures, not skipped.
        waitFor(() -> goods(c, R.id.lk_gridview).size() == 23);
        // a sort tapped without network leaves no rows of the old order
        shadowOf(cm).setActiveNetworkInfo(null);
        c.findViewById(R.id.layout_pic).performClick();
        // The grid is empty at once after a sort tap without network.
        assertEquals(0, ((AdapterView<?>) c.findViewById(R.id.lk_gridview)).getCount());
    }

    @Test
    public void searchFromHomeListsMatchingGoods() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.rl_searchs).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        // Without a login the search bar opens the login screen, with isexit 0.
        assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("0", it.getStringExtra("isexit"));
        login("13800000002");
        a.findViewById(R.id.rl_searchs).performClick();
        it = shadowOf(a).getNextStartedActivity();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, it).setup().get();
        s.findViewById(R.id.btn_search).performClick();
        // An empty search only toasts and starts nothing.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        ((EditText) s.findViewById(R.id.et_search)).setText("收纳");
        s.findViewById(R.id.btn_search).performClick();
        it = shadowOf(s).getNextStartedActivity();
        assertEquals("search", it.getStringExtra("cid"));
        assertEquals("1", it.getStringExtra("is_QJ"));
        CommodityActivity c = open(it);
        assertEquals("搜索结果", text(c, R.id.tv_title));
        List<String> titles = new ArrayList<>();
        for (GoodsBean g : goods(c, R.id.lk_gridview)) titles.add(g.title);
        // The stub's two matches for this word, in the order served.
        assertEquals(Arrays.asList("收纳盒抽屉式三层", "硅胶折叠收纳桶"), titles);
        // coupon-only switch: the goods without a coupon go, and come back when it is off
        c.findViewById(R.id.sv_line).performClick();
        waitFor(() -> goods(c, R.id.lk_gridview).size() == 1);
        assertEquals("收纳盒抽屉式三层", goods(c, R.id.lk_gridview).get(0).title);
        c.findViewById(R.id.sv_line).performClick();
        waitFor(() -> goods(c, R.id.lk_gridview).size() == 2);
    }

    @Test
    public void noMatchShowsTheNoDataState() throws Exception {
        CommodityActivity c = search("手机");
        assertTrue(texts(c.findViewById(R.id.layout_nodata)).contains("暂无相关商品"));
        assertFalse(c.findViewById(R.id.lk_gridview).isShown());
        // Switching layout in the empty state keeps the no-data view and no list.
        c.findViewById(R.id.layout_cut).performClick();
        assertTrue(c.findViewById(R.id.layout_nodata).isShown());
        assertFalse(c.findViewById(R.id.list_goods).isShown());
        // its one goods has no coupon: coupon-only shows no data, and off again the goods come back as a list
        CommodityActivity f = search("折叠");
        f.findViewById(R.id.sv_line).performClick();
        waitFor(() -> f.findViewById(R.id.layout_nodata).isShown());
        // The layout is switched while empty, so the goods that come back appear in the list.
        f.findViewById(R.id.layout_cut).performClick();
        f.findViewById(R.id.sv_line).performClick();
        waitFor(() -> goods(f, R.id.list_goods).size() == 1);
        assertTrue(f.findViewById(R.id.list_goods).isShown());
        assertFalse(f.findViewById(R.id.layout_nodata).isShown());
    }

    @Test
    public void detailsFromTheFeedAndByIdWithGuessYouLike() throws Exception {
        login("13800000002");
        MainActivity a = home();
        GoodsBean first = goods(a, R.id.lk_gridview).get(0);
        ((AdapterView<?>) a.findViewById(R.id.lk_gridview)).performItemClick(null, 0, 0);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals("1", it.getStringExtra("is_QJ"));
        // The feed passes the whole bean as a serializable extra.
        assertEquals(first.numiid, ((GoodsBean) it.getSerializableExtra("goodsBean")).numiid);
        CommodityDetailsActivity d = details(it);
        assertTrue(text(d, R.id.goods_name).endsWith(first.title));
        // Rounds to two decimals and prints as a double: 79.9 gives ¥79.9, 80 gives ¥80.0.
        assertEquals("¥" + Math.round(price(first) * 100) / 100d, text(d, R.id.tv_money));
        assertEquals("劵¥" + first.couponprice, text(d, R.id.tv_couponPrice));
        assertEquals("佣金:¥" + first.showCommission, commission(d));
        // The image counter starts at 1 of 3.
        assertEquals("1/3", text(d, R.id.tv_num));
        d.findViewById(R.id.layout_juan).performClick();
        // Tapping the coupon area hands this share URL, built from the numiid, to AlibcTrade.
        assertEquals("https://api.example:10088/duoduo/app/frontPage/shareCouponH5?numIid=" + first.numiid + "&id=1002",
                AlibcTrade.getLastUrl());
        List<GoodsBean> like = goods(d, R.id.list_goods);
        // Guess-you-like rows share the shown goods' category and never include it.
        for (GoodsBean g : like) assertTrue(g.cjcId.equals(first.cjcId) && !g.numiid.equals(first.numiid));
        ((AdapterView<?>) d.findViewById(R.id.list_goods)).performItemClick(null, 0, 0);
        // Tapping a row reloads this activity in place; no new one is started.
        waitFor(() -> text(d, R.id.goods_name).endsWith(like.get(0).title));
        assertNull(shadowOf(d).getNextStartedActivity());
        // The new list includes the first goods, as they are now the other goods.
        waitFor(() -> goods(d, R.id.list_goods).get(0).numiid.equals(first.numiid));
        // by id, from a banner
        pager(a).getChildAt(0).performClick();
        it = shadowOf(a).getNextStartedActivity();
        assertEquals("0", it.getStringExtra("is_QJ"));
        assertEquals("600100000001", it.getStringExtra("numIid"));
        CommodityDetailsActivity b = details(it);
        assertTrue(text(b, R.id.goods_name).endsWith("夏季新款碎花连衣裙女中长款"));
        assertEquals("¥99.0", text(b, R.id.tv_money));
        assertEquals("1/3", text(b, R.id.tv_num));
    }

    @Test
    public void detailsForRoleFourAndUnknownId() throws Exception {
        login("13800000003");
        CommodityDetailsActivity d = details(new Intent().putExtra("is_QJ", "0").putExtra("numIid", "600100000013"));
        // For this user the bottom bar shows a share label and icon in place of a commission.
        assertEquals("分享宝贝", commission(d));
        assertTrue(d.findViewById(R.id.iv_commission).isShown());
        // The first guess-you-like row's commission is hidden.
        assertFalse(d.findViewById(R.id.list_goods).findViewById(R.id.tv_commission).isShown());
        d = details(new Intent().putExtra("is_QJ", "0").putExtra("numIid", "600199999999"));
        // An unknown id shows layout_data and hides the content and bottom bar.
        assertTrue(d.findViewById(R.id.layout_data).isShown());
        assertFalse(d.findViewById(R.id.scrollView).isShown());
        assertFalse(d.findViewById(R.id.rl_bottoms).isShown());
        // a backend that is down, for the details or already for the coupon URL: the user is told
        for (String path : new String[]{"app/Coupon/goodDetail", "app/Coupon/getCouponUrl"}) {
            // Clearing toasts keeps an earlier toast from ending this pass's wait.
            ShadowToast.reset();
            StubServer.get().setDown(path);
            Robolectric.buildActivity(CommodityDetailsActivity.class, new Intent().putExtra("is_QJ", "0").putExtra("numIid", "600100000013")).setup();
            waitFor(() -> "网络已断开,请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
