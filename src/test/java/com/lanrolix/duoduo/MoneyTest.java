/*
 * Robolectric tests for the money-side screens, run against a stub backend: earnings and
 * withdrawal history, withdrawals, Alipay and Taobao binding, fans, orders and team. Most tests
 * start with my, which logs in and waits for the My tab's answers. They then follow each tap's
 * intent with tap and read pager pages with page. Assertions join each laid-out row's texts with
 * spaces, often matching them against the DATE pattern. They also check what StubServer stored for
 * the account.
 */
package com.lanrolix.duoduo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.lanrolix.duoduo.bean.OrderBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.idleFor;
import static com.lanrolix.duoduo.AppTestRunner.texts;
import static com.lanrolix.duoduo.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earnings, Alipay, Taobao binding, fans, orders and team, each started from the My tab. */
@RunWith(AppTestRunner.class)
public class MoneyTest {
    /**
     * Matches a date and time to the minute, four digits, dash, two, dash, two, space, two, colon,
     * two. History rows add a seconds part to it.
     */
    static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d";

    @After
    public void signOutOfTaobao() {
        // AlibcLogin is reached through getInstance, so a session set by one test would carry into
        // the next; the no-session test depends on there being none.
        AlibcLogin.getInstance().setSession(null);
    }

    /** Logs in and opens the My tab once the server has answered (figures, then the bindings). */
    static MainActivity my(String mobile) throws Exception {
        AppTestRunner.login(mobile);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.radio_my).performClick();
        // Non-empty role text shows the profile answer has arrived; the 800 ms pause leaves time
        // for the binding requests that follow it.
        waitFor(() -> text(m, R.id.tv_role).length() > 0);
        idleFor(800);
        return m;
    }

    /** Taps the view and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // If the tap started nothing, this is null and the next line throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Unlike HelpTest's open, the class is not checked: it is loaded by name from the intent
        // and cast to T unchecked, so a wrong T only fails where the caller assigns it.
        return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals checks in
        // waitFor fail softly instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static JSONObject user(String mobile) throws Exception {
        return new JSONObject(StubServer.get().user(mobile));
    }

    static List<String> dialog() {
        // Reads the texts of the most recently shown dialog's whole window.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The list on page k of the screen's pager (the fragment shown there, also after a recreation), once it shows n rows. */
    static ListView page(FragmentActivity a, int k, int list, int n) throws Exception {
        ViewPager vp = a.findViewById(R.id.vp_pager);
        // Selecting page k makes the pager show that page's fragment.
        vp.setCurrentItem(k);
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and the
        // position. Fragments restored after a recreation carry the same tag, so lookup works
        // after a recreate too.
        ListView l = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + k)
                .getView().findViewById(list);
        // For n above 0, this also waits until at least one row is laid out, so rows() has
        // children to read. For n = 0 it waits only for an empty adapter.
        waitFor(() -> l.getCount() == n && (n == 0 || l.getChildCount() > 0));
        return l;
    }

    static List<String> rows(ListView l) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are not included.
        for (int i = 0; i < l.getChildCount(); i++) {
            rows.add(String.join(" ", texts(l.getChildAt(i))));
        }
        return rows;
    }

    static List<String> tabs(Activity a) {
        return texts(a.findViewById(R.id.tb_tab));
    }

    /** A finger pulls the screen's refresh layout down (dy > 0) or up. */
    static void pull(Activity a, int dy) {
        pull(a.findViewById(R.id.refreshLayout), dy);
    }

    static void pull(View v, int dy) {
        // Sends DOWN at y = 300, then MOVE and UP at 300 + dy. For example, dy = 400 drags down to
        // 700 (refresh), and dy = -400 drags up to -100 (load more).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 300 : 300 + dy, 0));
        }
    }

    @Test
    public void earningsShowFiguresHintsRulesCommissionsAndHistory() throws Exception {
        EarningsActivity e = tap(my("13800000001"), R.id.layout_earnings);
        // 13800000001's stub figures: a cash balance of 23.30 and a total income of 43.30.
        waitFor(() -> text(e, R.id.tv_cashmoney).equals("¥23.30"));
        assertEquals("¥43.30", text(e, R.id.tv_totalIncome));
        int[] labels = {R.id.tv_income1, R.id.tv_income2, R.id.tv_income3, R.id.tv_today_count,
                R.id.tv_today_commission, R.id.tv_yesterday_count, R.id.tv_yesterday_commission};
        String[] hints = {"结算收入 上个月内确认收货", "预估收入 本月内创建", "预估收入 上月内创建", "今日付款笔数 今日内所有付款",
                "今日预估佣金 今日内创建", "昨日付款笔数 昨日内所有付款", "昨日预估佣金 昨日内创建"};
        for (int i = 0; i < labels.length; i++) {
            e.findViewById(labels[i]).performClick();
            // Each figure's label opens a dialog whose text starts with that label's hint; the
            // hint is also the failure message.
            assertTrue(hints[i], String.join(" ", dialog()).startsWith(hints[i]));
        }

        AgreementActivity rules = tap(e, R.id.btn_explain);
        assertEquals("规则说明", text(rules, R.id.tv_title));
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/frontPage/getIncomeRule"));

        CommissionDetailsActivity c = tap(e, R.id.rl_detail);
        ListView l = c.findViewById(R.id.list_commission);
        // The stub holds 5 commission rows for this account.
        waitFor(() -> l.getCount() == 5 && l.getChildCount() > 0);
        assertTrue(rows(l).get(0), rows(l).get(0).matches("哑光口红礼盒套装 " + DATE + " ¥18.69"));

        TixianHistoryActivity h = tap(e, R.id.rl_record);
        ListView hl = h.findViewById(R.id.list_history);
        waitFor(() -> hl.getChildCount() == 2);
        // The newest withdrawal comes first, with its time to the second and a reason for its
        // refusal.
        assertTrue(rows(hl).get(0).matches("金额: ¥15.00 " + DATE + ":\\d\\d 支付宝账号与姓名不符,已退回"));
        assertTrue(rows(hl).get(1).matches("金额: ¥20.00 .* 提现成功"));
    }

    @Test
    public void commissionListRefreshReplacesItsRowsAndStopsAtTheLastPage() throws Exception {
        CommissionDetailsActivity c = tap(tap(my("13800000001"), R.id.layout_earnings), R.id.rl_detail);
        ListView l = c.findViewById(R.id.list_commission);
        waitFor(() -> l.getCount() == 5);
        // A refresh must replace the 5 rows rather than append to them, which would give 10. The
        // fixed pause stands in for waitFor because nothing is expected to change.
        pull(c, 400);
        idleFor(800);
        assertEquals(5, l.getCount());
        l.setSelection(4);
        waitFor(() -> !l.canScrollVertically(1));
        // Pulling up at the bottom must add nothing, because all 5 rows are already loaded.
        pull(c, -400);
        idleFor(800);
        assertEquals(5, l.getCount());
        c.findViewById(R.id.btn_jiesuan).performClick();
        assertEquals("什么是结算佣金", dialog().get(0));
    }

    @Test
    public void withdrawalHistoryPagesByTwentyAndRefreshStartsOver() throws Exception {
        MainActivity m = my("13800000001");
        // 20 withdrawals of 0.01 on top of the account's 2 make 22 in all; each one waits for its
        // screen to finish.
        for (int i = 0; i < 20; i++) {
            TixianActivity t = tap(m, R.id.btn_tixian);
            type(t, R.id.et_money, "0.01");
            t.findViewById(R.id.btn_sure).performClick();
            waitFor(t::isFinishing);
        }
        TixianHistoryActivity h = tap(tap(m, R.id.layout_earnings), R.id.rl_record);
        ListView l = h.findViewById(R.id.list_history);
        // The first page holds 20 rows; loading more adds the other 2, and a refresh goes back to
        // one page of 20.
        waitFor(() -> l.getCount() == 20);
        l.setSelection(19);
        // canScrollVertically(1) turns false only once the list is at its bottom, so the upward
        // pull means load more.
        waitFor(() -> !l.canScrollVertically(1));
        pull(h, -400);
        waitFor(() -> l.getCount() == 22);
        l.setSelection(0);
        waitFor(() -> !l.canScrollVertically(-1));
        pull(h, 400);
        waitFor(() -> l.getCount() == 20);
    }

    @Test
    public void bindAlipayWithTheCodeSentToTheOwnMobile() throws Exception {
        // For 13800000002 the withdraw button opens the binding screen, while for 13800000001 it
        // opens the withdrawal form.
        BindingZFBActivity b = tap(my("13800000002"), R.id.btn_tixian);
        assertEquals("138****0002", text(b, R.id.tv_phone));
        b.findViewById(R.id.btn_code).performClick();
        waitFor(() -> toast().equals("验证码已发送至138****0002"));
        type(b, R.id.et_name, "李四");
        type(b, R.id.et_zfb, "li@example.com");
        // Uses the code the stub recorded for this mobile when the button above asked for one.
        type(b, R.id.et_code, StubServer.get().lastCode("13800000002"));
        b.findViewById(R.id.btn_submit).performClick();
        waitFor(b::isFinishing);
        assertEquals("支付宝绑定成功", toast());
        assertEquals("li@example.com", user("13800000002").getString("zfb"));
        assertEquals("李四", user("13800000002").getString("zfbRealname"));
    }

    @Test
    public void bindAlipayRefusesMissingFieldsInOrderThenAWrongCode() throws Exception {
        BindingZFBActivity b = tap(my("13800000002"), R.id.btn_tixian);
        String[] fields = {"李四", "li@example.com", "000000"};
        String[] refusals = {"请输入支付宝认证的真实姓名", "请输入支付宝账号", "请输入验证码"};
        int[] ids = {R.id.et_name, R.id.et_zfb, R.id.et_code};
        // Each tap finds the fields filled only up to the previous one, so the refusals must come
        // in this order.
        for (int i = 0; i < 3; i++) {
            b.findViewById(R.id.btn_submit).performClick();
            assertEquals(refusals[i], toast());
            type(b, ids[i], fields[i]);
        }
        // All three fields are now filled, but no code was ever requested, so the server refuses
        // "000000". The screen stays open and no account is stored.
        b.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> toast().equals("支付宝绑定失败"));
        assertFalse(b.isFinishing());
        assertEquals("", user("13800000002").getString("zfb"));
    }

    @Test
    public void withdrawShowsInHistoryAndLowersTheBalance() throws Exception {
        MainActivity m = my("13800000001");
        TixianActivity t = tap(m, R.id.btn_tixian);
        // The form shows the bound name and account and the balance, with the balance written as
        // 23.3.
        assertEquals("王小明 wang.manager@example.com 可用余额:¥23.3",
                text(t, R.id.tv_name) + " " + text(t, R.id.tv_zfb) + " " + text(t, R.id.tv_money));
        type(t, R.id.et_money, "5");
        t.findViewById(R.id.btn_sure).performClick();
        waitFor(t::isFinishing);
        assertEquals("您已成功提交申请", toast());
        List<String> w = StubServer.get().withdrawals("13800000001");
        assertEquals(3, w.size());
        // The new withdrawal is the third stored and is kept with two decimals.
        assertEquals("5.00", new JSONObject(w.get(2)).getString("money"));

        EarningsActivity e = tap(m, R.id.layout_earnings);
        // 23.30 minus 5 leaves 18.30 once the earnings screen loads again.
        waitFor(() -> text(e, R.id.tv_cashmoney).equals("¥18.30"));
        TixianHistoryActivity h = tap(e, R.id.rl_record);
        ListView l = h.findViewById(R.id.list_history);
        waitFor(() -> l.getChildCount() == 3);
        assertTrue(rows(l).get(0).matches("金额: ¥5.00 .* 提现中"));
    }

    @Test
    public void withdrawRefusesAnEmptyAmountThenMoreThanTheBalance() throws Exception {
        TixianActivity t = tap(my("13800000001"), R.id.btn_tixian);
        t.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入提现金额", toast());
        // One cent over the 23.30 balance is refused as too much.
        type(t, R.id.et_money, "23.31");
        t.findViewById(R.id.btn_sure).performClick();
        assertEquals("当前余额不足", toast());
        // A lone dot has no digits and is refused like an empty amount.
        type(t, R.id.et_money, ".");
        t.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入提现金额", toast());
        idleFor(300);
        assertFalse(t.isFinishing());
        // Still only the account's 2 earlier withdrawals, so none of the three taps sent a
        // request.
        assertEquals(2, StubServer.get().withdrawals("13800000001").size());
    }

    @Test
    public void unbindAlipayFromSettings() throws Exception {
        SettingActivity s = tap(my("13800000001"), R.id.btn_setting);
        waitFor(() -> text(s, R.id.tv_zhifubao).equals("已绑定"));
        s.findViewById(R.id.layout_zfb).performClick();
        assertTrue(dialog().contains("是否解绑支付宝"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> text(s, R.id.tv_zhifubao).equals("未绑定"));
        assertEquals("解绑成功", toast());
        assertEquals("", user("13800000001").getString("zfb"));
    }

    @Test
    public void bindTaobaoFromSettingsThroughTheSignIn() throws Exception {
        SettingActivity s = tap(my("13800000001"), R.id.btn_setting);
        waitFor(() -> text(s, R.id.tv_zhifubao).equals("已绑定"));
        // With a session already set, the sign-in completes at once, without any login screen.
        AlibcLogin.getInstance().setSession("123456789");
        s.findViewById(R.id.rl_taobao).performClick();
        waitFor(() -> text(s, R.id.tv_taobao).equals("已绑定"));
        assertEquals("淘宝账号绑定成功", toast());
        // the last six digits of the user id, 456789, as the app reorders them
        assertEquals("458967", user("13800000001").getString("taobao"));
    }

    @Test
    public void taobaoSignInRefusedWithoutASession() throws Exception {
        SettingActivity s = tap(my("13800000001"), R.id.btn_setting);
        waitFor(() -> text(s, R.id.tv_zhifubao).equals("已绑定"));
        s.findViewById(R.id.rl_taobao).performClick();
        // Without a session the refusal toast appears at once; the pause then shows no late
        // binding follows.
        assertEquals("登录失败", toast());
        idleFor(300);
        assertEquals("未绑定", text(s, R.id.tv_taobao));
        assertEquals("", user("13800000001").getString("taobao"));
    }

    @Test
    public void bindTaobaoByOrderNumberSendsItsLastSix() throws Exception {
        AppTestRunner.login("13800000001");
        BindTaobaoActivity b = Robolectric.buildActivity(BindTaobaoActivity.class).setup().get();
        b.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入淘宝订单号", toast());
        type(b, R.id.et_zfb, "281734650012345699");
        b.findViewById(R.id.btn_submit).performClick();
        waitFor(b::isFinishing);
        assertEquals("淘宝账号绑定成功", toast());
        // The stub keeps only the last six digits of the 18-digit order number.
        assertEquals("345699", user("13800000001").getString("taobao"));
    }

    @Test
    public void fansInThreeTabsByTypeWithMaskedMobilesAndTheMenu() throws Exception {
        FansActivity f = tap(my("13800000001"), R.id.layout_fans);
        assertEquals(Arrays.asList("全部粉丝", "直属粉丝", "推荐粉丝"), tabs(f));
        String direct = "李超级 138****0002, 微信用户小周 138****0004, 孙运营 138****0006";
        String[] shown = {direct + ", 赵喵喵 138****0003", direct, "赵喵喵 138****0003"};
        for (int k = 0; k < 3; k++) {
            // Each page's row count is the number of comma-separated entries expected, for example
            // 4 on the first tab.
            assertEquals(shown[k], String.join(", ", rows(page(f, k, R.id.list_fans, shown[k].split(", ").length))));
        }
        f.findViewById(R.id.layout_menu).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Arrays.asList("全部", "超级会员", "喵喵会员"), texts(pop.getContentView()));
        pop.getContentView().findViewById(R.id.tv_vip1).performClick();
        // Choosing an entry closes the popup and shows it as the menu label.
        assertFalse(pop.isShowing());
        assertEquals("喵喵会员", text(f, R.id.tv_menu));

        // the system recreates the screen (the app was in the background): each tab keeps its type
        ActivityController<FansActivity> c = Robolectric.buildActivity(FansActivity.class).setup();
        c.recreate();
        // After the recreation, page 1 must still show only the 3 direct fans.
        assertEquals(direct, String.join(", ", rows(page(c.get(), 1, R.id.list_fans, 3))));
    }

    @Test
    public void ordersInFourTabsByStatusAndTheDetailsScreen() throws Exception {
        OrderActivity o = tap(my("13800000001"), R.id.layout_order);
        assertEquals(Arrays.asList("全部", "已付款", "已结算", "已失效"), tabs(o));
        int[] counts = {3, 1, 2, 0};
        String[] first = {"高腰显瘦牛仔阔腿裤 订单号:281734650012345609 创建日:" + DATE + " 结算日: 消费金额¥49.00 预估佣金¥6.86",
                ".* 订单号:281734650012345609 .*", ".* 订单号:281734650012345611 .*"};
        for (int k = 0; k < 3; k++) {
            ListView l = page(o, k, R.id.list_order, counts[k]);
            assertTrue(rows(l).get(0), rows(l).get(0).matches(first[k]));
        }
        // The empty-data view sits two levels above the list, in the page's root.
        View empty = (View) page(o, 3, R.id.list_order, 0).getParent().getParent();
        waitFor(() -> empty.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);

        OrderBean b = new OrderBean();
        b.product_info = "哑光口红礼盒套装";
        b.pay_price = "89.00";
        b.num = "1";
        // Times are in seconds; multiplying by 1000 gives the milliseconds Date takes. The test
        // formats them with the default time zone, so the expected text follows the machine
        // running it.
        b.create_time = "1700000000";
        b.get_time = "1700600000";
        b.commission_money = "18.69";
        b.order_num = "281734650012345611";
        b.status = "已结算";
        OrderDetailsActivity d = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("list", b))
                .setup().get();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(Arrays.asList("哑光口红礼盒套装", "¥89.00", "x1", "已结算", "281734650012345611",
                f.format(new Date(1700000000000L)), f.format(new Date(1700600000000L)), "¥18.69"),
                Arrays.asList(text(d, R.id.tv_name), text(d, R.id.tv_pay_price), text(d, R.id.tv_num), text(d, R.id.tv_status),
                        text(d, R.id.tv_order_num), text(d, R.id.tv_create_time), text(d, R.id.tv_get_time),
                        text(d, R.id.tv_commission_money)));
    }

    @Test
    public void ordersShowAfterAnEmptyTabAndAfterARecreation() throws Exception {
        AppTestRunner.login("13800000001");
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class).setup();
        // The recreation happens before any page has been shown, so each page's first load runs in
        // the restored fragments.
        c.recreate();
        assertTrue(rows(page(c.get(), 1, R.id.list_order, 1)).get(0).contains("订单号:281734650012345609"));
        ListView l = page(c.get(), 3, R.id.list_order, 0);
        View root = (View) l.getParent().getParent();
        waitFor(() -> root.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        AppTestRunner.login("13800000003"); // signed in again as a member who has an invalid order
        // The refresh on that tab reloads for the newly signed-in account; one row comes back and
        // the empty view hides again.
        pull(root.findViewById(R.id.refreshLayout), 400);
        waitFor(() -> l.getCount() == 1 && l.getChildCount() > 0);
        assertTrue(rows(l).get(0).contains("订单号:281734650012345603"));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(l.getVisibility(), root.findViewById(R.id.layout_nodata).getVisibility()));
    }

    @Test
    public void teamByRoleThenAMemberFinanceOrdersAndUpgrade() throws Exception {
        GroupActivity g = tap(my("13800000001"), R.id.rl_group);
        assertEquals(Arrays.asList("运营商", "超级会员", "喵喵会员"), tabs(g));
        // Each role tab holds members of that role, with a ten-character field of digits and
        // dashes between mobile and role.
        assertTrue(rows(page(g, 0, R.id.list_order, 1)).get(0).matches("孙运营 13800000006 [-\\d]{10} 运营商"));
        assertTrue(rows(page(g, 1, R.id.list_order, 1)).get(0).matches("李超级 13800000002 .* 超级会员"));
        ListView l = page(g, 2, R.id.list_order, 3);
        assertTrue(rows(l).get(2).matches("钱多多 13800000005 .* 喵喵会员"));
        // Tapping the third member on the third tab starts that member's details screen.
        l.performItemClick(l.getChildAt(2), 2, 2);
        Intent i = shadowOf(g).getNextStartedActivity();
        GroupDetailsActivity d = Robolectric.buildActivity(GroupDetailsActivity.class, i).setup().get();
        assertEquals("钱多多 喵喵会员", text(d, R.id.tv_name) + " " + text(d, R.id.tv_leo));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_shenji).getVisibility());
        assertTrue(rows(page(d, 0, R.id.list_order, 1)).get(0).matches("20000毫安充电宝快充 " + DATE + " ¥3.73"));
        d.findViewById(R.id.layout_order).performClick();
        // The orders label switches the details pager to page 1.
        assertEquals(1, ((ViewPager) d.findViewById(R.id.vp_pager)).getCurrentItem());
        assertTrue(rows(page(d, 1, R.id.list_order, 1)).get(0).contains("订单号:281734650012345608"));

        d.findViewById(R.id.btn_shenji).performClick();
        waitFor(() -> toast().equals("已将钱多多升级为超级会员"));
        // After the upgrade, the stub stores role 3 for that member.
        assertEquals(3, user("13800000005").getInt("role"));
    }

    @Test
    public void teamPagesShowNoDataAndARefreshEmptiesTheList() throws Exception {
        AppTestRunner.login("13800000001");
        ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).setup();
        // Recreated before use, so the pages shown next come from restored fragments.
        c.recreate();
        GroupActivity g = c.get();
        assertTrue(rows(page(g, 1, R.id.list_order, 1)).get(0).startsWith("李超级 "));
        ListView l = page(g, 0, R.id.list_order, 1);
        // Opens the details of the one member on the first tab; both of that member's pages must
        // show the empty view.
        l.performItemClick(l.getChildAt(0), 0, 0);
        GroupDetailsActivity d = Robolectric.buildActivity(GroupDetailsActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
        for (int k = 0; k < 2; k++) {
            View root = (View) page(d, k, R.id.list_order, 0).getParent().getParent();
            waitFor(() -> root.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        }
        AppTestRunner.login("13800000006"); // signed in again as a city manager without a team
        View root = (View) l.getParent().getParent();
        // The refresh reloads page 0 for the new account and must leave it empty, with the empty
        // view showing.
        pull(root.findViewById(R.id.refreshLayout), 400);
        waitFor(() -> l.getCount() == 0 && root.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void upgradeIsOfferedOnlyForMiaomiaoMembers() throws Exception {
        GroupActivity g = tap(my("13800000001"), R.id.rl_group);
        // The first member on the role tabs 0 and 1 must show that role and no upgrade button.
        for (int k = 0; k < 2; k++) {
            ListView l = page(g, k, R.id.list_order, 1);
            l.performItemClick(l.getChildAt(0), 0, 0);
            GroupDetailsActivity d = Robolectric.buildActivity(GroupDetailsActivity.class,
                    shadowOf(g).getNextStartedActivity()).setup().get();
            assertEquals(k == 0 ? "运营商" : "超级会员", text(d, R.id.tv_leo));
            assertEquals(View.GONE, d.findViewById(R.id.btn_shenji).getVisibility());
        }
    }
}
