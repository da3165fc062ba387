/*
 * Drives the app's main screen under Robolectric against the stub server to check the circle, VIP,
 * news and my tabs and the invite screen. Each test either logs in through AppTestRunner.login or
 * stays logged out, then opens tabs with tab(), which reuses one MainActivity held in main until a
 * test clears that field to rebuild the screen after a login change. The helpers read what the app
 * left on the shadow application (started intents, popups, toasts, the clipboard), replay finger
 * pulls, wrap a screen's WeChat SDK field in a recording proxy and call JS bridge methods off the
 * main thread. Assertions compare screen texts and sent requests with the user records the stub
 * server holds, and some tests read those records again after an action to see what the app
 * changed.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrolix.duoduo.bean.NoviceBean;
import com.lanrolix.duoduo.fragment.VipFragment;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.idleFor;
import static com.lanrolix.duoduo.AppTestRunner.login;
import static com.lanrolix.duoduo.AppTestRunner.texts;
import static com.lanrolix.duoduo.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Circle, VIP, News and My tabs, and inviting a friend. */
@RunWith(AppTestRunner.class)
public class TabsTest {
    /**
     * Base prefix of the stub API; expected page, rule and picture URLs are built by appending to
     * it or by replacing its "app/" segment.
     */
    private static final String API = "https://api.example:10088/duoduo/app/";
    /**
     * Activity shared by tab() calls within one test; tests set it to null after a login so the
     * next tab() builds a screen that reads the new user.
     */
    private MainActivity main;

    /** Opens the main screen and taps a bottom tab; returns the fragment it shows. */
    private Fragment tab(int radio) throws Exception {
        if (main == null) {
            // setup() runs create, start and resume, so the bottom radio buttons exist before the
            // click.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(radio).performClick();
        // Runs the fragment transaction and any posted work before the fragment list is scanned.
        idleFor(50);
        // The other tabs stay added but hidden, so the shown tab is the one fragment in the frame
        // container that is not hidden.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.framelayout && !f.isHidden()) {
                return f;
            }
        }
        throw new AssertionError("no tab shown");
    }

    /**
     * Each call consumes one recorded intent, so tests call it once per expected launch, in launch
     * order.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View popup() {
        // Reads the most recent popup window, so after a second share click it returns the new
        // popup, not the earlier one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read, which is where a copied text lands.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A finger pull of dy pixels on the refresh layout (down > 0, up < 0). */
    private static void pull(View layout, int dy) {
        // Down, two moves, up: the first move covers a tenth of the distance, so the layout sees a
        // drag under way before the full offset. For dy = -400 the y values are 300, 260, -100 and
        // -100.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {300, 300 + dy / 10, 300 + dy, 300 + dy};
        for (int i = 0; i < 4; i++) {
            // Down and event times are both 0 and x stays at 100; only the y value changes from
            // event to event.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
        }
    }

    /** Records the requests the screen hands to the WeChat SDK (which then refuses: WeChat is not here). */
    private static List<BaseReq> wxRequests(Object owner) throws Exception {
        // getDeclaredField looks only at the owner's own class, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField("wxAPI");
        f.setAccessible(true);
        final Object sdk = f.get(owner);
        final List<BaseReq> sent = new ArrayList<>();
        // The proxy implements IWXAPI and forwards every call to the real SDK object, so the
        // screen still gets the SDK's own answers; sendReq arguments are recorded before
        // forwarding.
        f.set(owner, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return m.invoke(sdk, args);
        }));
        // The list fills as the screen sends, so callers must install the recorder before the
        // clicks and read it afterwards.
        return sent;
    }

    /** Calls a method of the page's JS interface from another thread, as the web view's bridge does. */
    private static void js(Object bridge, String name) throws Exception {
        // getMethod finds only public methods, inherited ones included.
        Method m = bridge.getClass().getMethod(name);
        m.setAccessible(true);
        Thread t = new Thread(() -> {
            try {
                m.invoke(bridge);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // join waits for the call to finish; idleFor then runs whatever the method posted to the
        // main looper.
        t.start();
        t.join();
        idleFor(50);
    }

    private static JSONObject user(String mobile) throws Exception {
        // The stub server hands back the user record as a JSON string, which is then parsed.
        return new JSONObject(StubServer.get().user(mobile));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the posters are drawn, and MediaStore's insertImage decodes the pictures
    public void circleListsPostsPagesOpensCouponAndSharesPictures() throws Exception {
        login("13800000001");
        Fragment fragment = tab(R.id.radio_circle);
        View circle = fragment.getView();
        final ListView list = circle.findViewById(R.id.list_circle);
        // Waits for the first page from the stub server before the rows are read.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(Arrays.asList("今日爆款推荐", "连衣裙、坚果、降噪耳机,三款今日好券一起领。", "夏季新款碎花连衣裙女中长款",
                "¥129.00  券¥30", "每日坚果混合果仁30包", "¥99.00  券¥50", "蓝牙耳机无线降噪运动款", "¥199.00  券¥60", "分享"),
                texts(list.getChildAt(0)));
        // Scrolling to the last of the ten rows puts the list at its end, so an upward pull asks
        // for the next page, which adds one post.
        list.setSelection(9);
        idleFor(50);
        pull(circle.findViewById(R.id.refreshLayout), -400);
        waitFor(() -> list.getAdapter().getCount() == 11);
        // A second pull at the end leaves the count at 11, so no further page is added.
        pull(circle.findViewById(R.id.refreshLayout), -400);
        idleFor(300);
        assertEquals(11, list.getAdapter().getCount());
        tab(R.id.radio_home);
        tab(R.id.radio_circle); // shown again: the first page anew
        waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(0);
        idleFor(50);
        // A downward pull at the top reloads the first page, and the count stays at 10.
        pull(circle.findViewById(R.id.refreshLayout), 400);
        waitFor(() -> list.getAdapter().getCount() == 10);

        GridView coupons = list.getChildAt(0).findViewById(R.id.gridview);
        // Taps the second coupon of the first post; its details intent must carry that coupon's
        // item id and the flag "0".
        coupons.performItemClick(coupons.getChildAt(1), 1, 1);
        Intent details = next();
        assertEquals(CommodityDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("600100000005", details.getStringExtra("numIid"));
        assertEquals("0", details.getStringExtra("is_QJ"));

        // With this picture down, the poster checks below expect two posters and pair them with
        // the other two coupons' pictures.
        StubServer.get().setDown("pic/goods_600100000005.png"); // the second coupon's picture fails
        list.getChildAt(0).findViewById(R.id.layout_share).performClick();
        // Moves the main looper clock on by two seconds, the delay before the pictures come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 2 s pass before the pictures come
        final File saved = new File(Environment.getExternalStorageDirectory(), "miaomiao");
        // the app names each picture by the millisecond it is saved in, so pictures saved at once share a file
        waitFor(() -> saved.listFiles() != null && saved.listFiles().length > 0 && saved.listFiles()[0].length() > 0);
        assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "QQ好友", "取消"), texts(popup()));
        // WeChat is not installed, so choosing it only gives a toast.
        popup().findViewById(R.id.layout_wx).performClick();
        assertEquals("您还没有安装微信", toast());
        idleFor(200);
        // posterUris is private, so it is read by reflection and then polled until both posters
        // are in.
        Field f = fragment.getClass().getDeclaredField("posterUris");
        f.setAccessible(true);
        List<?> posters = (List<?>) f.get(fragment);
        waitFor(() -> posters.size() == 2);
        String[] pics = {"600100000001", "600100000009"}; // a poster per picture, each with its coupon's picture
        for (int i = 0; i < 2; i++) {
            Bitmap poster = BitmapFactory.decodeFile(((Uri) posters.get(i)).getPath());
            // The expected colour is the top-left pixel of the source picture fetched from the
            // stub server; the poster is sampled at its horizontal centre, 100 px down.
            int want = BitmapFactory.decodeStream(new URL(API.replace("app/", "pic/goods_") + pics[i] + ".png")
                    .openStream()).getPixel(0, 0), got = poster.getPixel(poster.getWidth() / 2, 100);
            // Shifts 0, 8 and 16 compare the blue, green and red bytes of the ARGB colours; alpha
            // is skipped, and each byte may differ by up to 7.
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue(Math.abs((want >> shift & 255) - (got >> shift & 255)) < 8);
            }
        }
    }

    @Test
    public void circleShareNeedsLoginAndPictures() throws Exception {
        // No login here, so sharing must first send the user to the login screen.
        View circle = tab(R.id.radio_circle).getView();
        final ListView list = circle.findViewById(R.id.list_circle);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.layout_share).performClick();
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen receives "0" in its isexit extra.
        assertEquals("0", intent.getStringExtra("isexit"));

        login("13800000001");
        // Scrolls one row at a time so the list lays out row 2 before it is looked up.
        for (int i = 1; i <= 2; i++) {
            list.setSelection(i);
            idleFor(50);
        }
        // Children are indexed from the first visible row. For example, if row 1 is first visible,
        // row 2 is child 1.
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(Arrays.asList("本周团队公告", "本周佣金将于周五结算,请大家及时确认收货。", "分享"), texts(row));
        row.findViewById(R.id.layout_share).performClick();
        // A post without pictures only gives a toast, and no share popup is ever opened.
        assertEquals("没有分享的图片", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void vipShowsMemberPageWithTokenAndAnswersItsJsCalls() throws Exception {
        login("13800000002");
        Fragment vip = tab(R.id.radio_vip);
        final WebView page = vip.getView().findViewById(R.id.webview);
        waitFor(() -> (API + "invite/toH5").equals(shadowOf(page).getLastLoadedUrl()));
        assertFalse(MyApplication.auth.isEmpty());
        // The member page is loaded with the session token in an auth header.
        assertEquals(Collections.singletonMap("auth", MyApplication.auth), shadowOf(page).getLastAdditionalHttpHeaders());
        // The recorder goes in before any JS call so the WeChat request is captured.
        List<BaseReq> wx = wxRequests(vip);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Field h5 = vip.getClass().getDeclaredField("h5_url");
        h5.setAccessible(true);
        // The invite share uses h5_url, so the test waits until the server's answer has filled it.
        waitFor(() -> !"".equals(h5.get(vip)));

        js(bridge, "inviteAction");
        assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "QQ好友", "取消"), texts(popup()));
        popup().findViewById(R.id.layout_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) wx.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("李超级邀请你一起领券省钱", req.message.title);
        // The shared link wraps the coupon share page, with its id, inside the logged-out page's
        // url parameter.
        assertEquals(API + "invite/toUnloginH5?url=" + API + "frontPage/shareCouponH5?id=1002",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        js(bridge, "inviteAction");
        popup().findViewById(R.id.layout_qq).performClick();
        assertEquals("QQ未安装，无法分享", toast());

        // Each row holds the bridge method, the expected dialog title and the path of the rule
        // page under frontPage/.
        String[][] rules = {{"ruleAction", "活动规则", "getMakeNewProtocal"}, {"protocolAction", "超级会员服务协议", "getServeProtocal"}};
        for (String[] rule : rules) {
            js(bridge, rule[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(Arrays.asList(rule[1], "关闭"), texts(dialog.getWindow().getDecorView()));
            assertEquals(API + "frontPage/" + rule[2], shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
            dialog.findViewById(R.id.bt_cancel).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void vipLeftBeforeItsAnswerIsHandled() throws Exception {
        login("13800000002");
        // Builds its own activity instead of using tab(), so the test can destroy it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.radio_vip).performClick();
        // Runs the pending transaction so the VIP fragment starts and sends its request.
        c.get().getSupportFragmentManager().executePendingTransactions(); // the tab asks for the user's figures
        Field f = HttpHelper.class.getDeclaredField("client");
        f.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) f.get(null)).dispatcher();
        // Polls for up to 500 × 20 ms = 10 s until the shared OkHttp client has nothing running or
        // queued; the answer's main-thread work is not run yet because the looper is not idled.
        for (int i = 0; i < 500 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
            Thread.sleep(20); // answered, not yet handled on the main thread
        }
        Fragment vip = null;
        for (Fragment each : c.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last VipFragment found among the added fragments.
            vip = each instanceof VipFragment ? each : vip;
        }
        assertTrue(EventBus.getDefault().isRegistered(vip));
        // Destroying the activity unregisters the fragment from EventBus; idleFor then runs the
        // late answer with the fragment already gone.
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(vip));
        idleFor(100);
    }

    @Test
    public void vipShowsPublicPageLoggedOutAndToRole4() throws Exception {
        // Logged out, the tab loads the public page.
        WebView page = tab(R.id.radio_vip).getView().findViewById(R.id.webview);
        assertEquals(API + "invite/toUnloginH5", shadowOf(page).getLastLoadedUrl());

        login("13800000003");
        main = null;
        final WebView page4 = tab(R.id.radio_vip).getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(page4).getLastLoadedUrl() != null);
        assertEquals(API + "invite/toUnloginH5", shadowOf(page4).getLastLoadedUrl());
        // This user gets the public page too, and it is loaded without the auth header.
        assertNull(shadowOf(page4).getLastAdditionalHttpHeaders());
    }

    @Test
    public void newsListsNoticesAndOpensOne() throws Exception {
        View news = tab(R.id.radio_news).getView();
        final ListView list = news.findViewById(R.id.list_novice);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        // The first text of a notice row is a date such as 2024-06-10.
        assertTrue(texts(list.getChildAt(0)).get(0).matches("\\d{4}-\\d{2}-\\d{2}"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = next();
        // The notice is handed over as a serializable bean in the nbean extra.
        assertEquals("端午节发货安排", ((NoviceBean) intent.getSerializableExtra("nbean")).title);
        NoticeDetailsActivity details = Robolectric.buildActivity(NoticeDetailsActivity.class, intent).setup().get();
        // The details screen shows the notice body through loadDataWithBaseURL, so its HTML is
        // checked.
        String html = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("端午期间部分商家暂停发货,订单结算顺延。"));
    }

    @Test
    public void myTabShowsTheUserCopiesCodeAndApplies() throws Exception {
        login("13800000002");
        final View my = tab(R.id.radio_my).getView();
        final TextView cash = my.findViewById(R.id.tv_cash_money);
        // Both money and invite code come from server answers, so both must be filled before
        // reading.
        waitFor(() -> cash.getText().length() > 0 && ((TextView) my.findViewById(R.id.tv_pid)).getText().length() > 0);
        JSONObject u = user("13800000002");
        List<String> shown = texts(my.findViewById(R.id.layout_userinfo));
        assertEquals(Arrays.asList("李超级", "超级会员", "邀请码:  SV0002", "复制", "申请升级"), shown);
        // The money text parses the stored string as a double, so "12" would show as "¥12.0".
        assertEquals("¥" + Double.parseDouble(u.getString("money")), cash.getText().toString());
        assertEquals(String.valueOf(u.getInt("fans")), ((TextView) my.findViewById(R.id.tv_fanscount)).getText().toString());
        assertTrue(((TextView) my.findViewById(R.id.tv_month_income)).getText().toString().startsWith("¥"));
        assertTrue(((TextView) my.findViewById(R.id.tv_day_income)).getText().toString().startsWith("¥"));

        my.findViewById(R.id.btn_copy).performClick();
        assertEquals("SV0002", clip());
        assertEquals("已复制", toast());

        // The record starts unapplied; the click must flip it on the server.
        assertFalse(u.getBoolean("sjApplied"));
        my.findViewById(R.id.tv_sj).performClick();
        waitFor(() -> "申请已提交,请等待审核".equals(toast()));
        assertTrue(user("13800000002").getBoolean("sjApplied"));

        // the app is closed while the tab's answers are on their way: they arrive after the tab has gone
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the new screen's startup work run before its my tab is opened.
        idleFor(800);
        closed.get().findViewById(R.id.radio_my).performClick();
        // Runs main-thread tasks one at a time until the tab's view exists, so its requests are
        // sent but their answers are not handled yet.
        while (closed.get().findViewById(R.id.tv_role) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Gives the answers a second to arrive; idleFor after destroy then handles them with the
        // tab gone.
        Thread.sleep(1000);
        closed.pause().stop().destroy();
        idleFor(300);
    }

    @Test
    public void myTabPartsByRole() throws Exception {
        // Logged out, the my tab shows the info area and hides the user and money areas.
        View my = tab(R.id.radio_my).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_infos).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.layout_userinfo).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.layout_mony).getVisibility());
        my.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        my.findViewById(R.id.layout_invite).performClick();
        // With no invite code there is a toast, no QR image, and sharing fails.
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, next()).setup().get();
        assertEquals("邀请码为空", toast());
        assertNull(((ImageView) invite.findViewById(R.id.iv_erweima)).getDrawable());
        invite.findViewById(R.id.btn_share).performClick();
        popup().findViewById(R.id.layout_wx).performClick();
        assertEquals("分享失败", toast());

        // Each row of shown lines up with parts. For example, the first role shows the group and
        // money areas and hides the apply and invite buttons.
        int[] parts = {R.id.rl_group, R.id.tv_sj, R.id.btn_yaoqing, R.id.layout_mony};
        String[][] roles = {{"13800000001", "运营商"}, {"13800000003", "喵喵会员"}};
        int[][] shown = {{View.VISIBLE, View.GONE, View.GONE, View.VISIBLE}, {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE}};
        for (int r = 0; r < roles.length; r++) {
            login(roles[r][0]);
            // Rebuilds the screen so the tab reads the newly logged-in role.
            main = null;
            final View view = tab(R.id.radio_my).getView();
            final String role = roles[r][1];
            waitFor(() -> role.equals(((TextView) view.findViewById(R.id.tv_role)).getText().toString()));
            for (int i = 0; i < parts.length; i++) {
                assertEquals(roles[r][0] + " part " + i, shown[r][i], view.findViewById(parts[i]).getVisibility());
            }
        }
    }

    @Test
    public void inviteFriendShowsQrCodeCopiesAndShares() throws Exception {
        login("13800000003");
        final View my = tab(R.id.radio_my).getView();
        waitFor(() -> my.findViewById(R.id.btn_yaoqing).getVisibility() == View.VISIBLE
                && ((TextView) my.findViewById(R.id.tv_pid)).getText().length() > 0);
        my.findViewById(R.id.btn_yaoqing).performClick();
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<InviteFriendActivity> screen = Robolectric.buildActivity(InviteFriendActivity.class, next()).setup();
        InviteFriendActivity invite = screen.get();

        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_erweima)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR image's pixels are fed to ZXing to read back the encoded text.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // PURE_BARCODE fits an image holding only the code; the encoded text differs from the
        // copied code.
        assertEquals("MMJMM0003", new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        invite.findViewById(R.id.btn_copy).performClick();
        assertEquals("MM0003", clip());
        assertEquals("已复制", toast());

        List<BaseReq> wx = wxRequests(invite);
        invite.findViewById(R.id.btn_share).performClick();
        assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "QQ好友", "取消"), texts(popup()));
        // The moments choice sends an image request to the timeline scene with non-empty image
        // data.
        popup().findViewById(R.id.layout_wxpyq).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) wx.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        invite.findViewById(R.id.btn_share).performClick();
        popup().findViewById(R.id.layout_qq).performClick();
        assertEquals("您还没有安装QQ", toast());
        // with QQ there, it gets the QR code as a picture
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package makes the app treat QQ as installed, so it sends an intent
        // instead of the toast.
        shadowOf(invite.getPackageManager()).installPackage(qq);
        invite.findViewById(R.id.btn_share).performClick();
        popup().findViewById(R.id.layout_qq).performClick();
        Intent sent = next();
        assertEquals("com.tencent.mobileqq/.activity.JumpActivity", sent.getComponent().flattenToShortString());
        // The picture is passed as a list under EXTRA_STREAM holding one content URI.
        List<?> streams = (List<?>) sent.getExtras().get(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", ((Uri) streams.get(0)).getScheme());
        // closed, it no longer listens for WeChat's answers
        screen.pause().stop().destroy();
        // After destroy, the screen is no longer registered on EventBus.
        assertFalse(EventBus.getDefault().isRegistered(invite));
    }
}
