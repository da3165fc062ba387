/*
 * Drives the goods details screen and the screens it opens against the stub server. The tests
 * cover following and the followed list, coupon feedback, the coupon link handed to the trade SDK,
 * the banner's image browser, and the share screen with its command text, QR code, clipboard text
 * and share menu. Each screen is built from the intent the previous one started, and waitFor runs
 * the main looper until the server's answers reach the views. Effects on the server side are read
 * back from the stub server's records.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.login;
import static com.lanrolix.duoduo.AppTestRunner.texts;
import static com.lanrolix.duoduo.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Follow, coupon feedback, get the coupon, banner pictures and sharing, on goods details. */
@RunWith(AppTestRunner.class)
public class DetailsTest {

    /**
     * Prefix of the picture addresses served for goods 600100000009; the banner test appends
     * 1.png, 2.png and 3.png.
     */
    private static final String PIC = "https://api.example:10088/duoduo/pic/goods_600100000009_";

    /** Details opened with the intent the app made, once the server's goods are shown. */
    private static CommodityDetailsActivity details(Intent intent) throws Exception {
        // The guess-you-like list gaining rows is taken as the sign that the server has answered,
        // and only then is the screen returned.
        CommodityDetailsActivity a = Robolectric.buildActivity(CommodityDetailsActivity.class, intent).setup().get();
        ListView guess = a.findViewById(R.id.list_goods);
        waitFor(() -> guess.getCount() > 0);
        return a;
    }

    /** Details by goods id, as a banner, the favourites or the circle open it. */
    private static CommodityDetailsActivity details(String numIid) throws Exception {
        // These callers pass is_QJ "0"; the search grid passes "1", as the coupon test checks.
        return details(new Intent().putExtra("numIid", numIid).putExtra("is_QJ", "0"));
    }

    private static String favourites(String mobile) throws Exception {
        // The user's favorites array as JSON text, so an empty list compares equal to "[]".
        return new JSONObject(StubServer.get().user(mobile)).getJSONArray("favorites").toString();
    }

    private static AttentionActivity followedList(MainActivity main) throws Exception {
        // Taps the followed-goods entry of the My tab, builds the list from the intent it started,
        // and waits until the list has rows; it times out if the list stays empty.
        main.findViewById(R.id.layout_attention).performClick();
        AttentionActivity list = Robolectric.buildActivity(AttentionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.list_goods)).getCount() > 0);
        return list;
    }

    @Test
    public void followAndUnfollowOnDetailsAndTheFollowedList() throws Exception {
        login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_my).performClick();
        AppTestRunner.idleFor(50);
        AttentionActivity list = followedList(main);
        ListView goods = list.findViewById(R.id.list_goods);
        // The seeded user follows one goods item. Opening it from the list shows it as followed,
        // and tapping follow unfollows it and empties the server's list.
        assertEquals(1, goods.getCount());
        assertTrue(texts(goods).toString().contains("每日坚果混合果仁30包"));
        shadowOf(goods).performItemClick(0);
        CommodityDetailsActivity a = details(shadowOf(list).getNextStartedActivity());
        TextView state = a.findViewById(R.id.tv_favorites);
        waitFor(() -> state.getText().toString().equals("已关注"));
        a.findViewById(R.id.layout_favorites).performClick();
        waitFor(() -> state.getText().toString().equals("关注"));
        assertEquals("[]", favourites("13800000002"));
        // another goods from the guess-you-like list, followed
        shadowOf((ListView) a.findViewById(R.id.list_goods)).performItemClick(0);
        // Tapping a guess-list row loads that goods item into the same screen, which is confirmed
        // by its name.
        waitFor(() -> ((TextView) a.findViewById(R.id.goods_name)).getText().toString().contains("手撕面包"));
        a.findViewById(R.id.layout_favorites).performClick();
        waitFor(() -> state.getText().toString().equals("已关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The server's list now holds only the new goods id, and a newly opened followed list
        // shows that single row.
        assertEquals("[\"600100000006\"]", favourites("13800000002"));
        list = followedList(main);
        assertEquals(1, ((ListView) list.findViewById(R.id.list_goods)).getCount());
        assertTrue(texts(list.findViewById(R.id.list_goods)).toString().contains("手撕面包早餐整箱1kg"));
    }

    @Test
    public void followAfterLoggingInFromDetailsThenTheEmptyFollowedListRefreshes() throws Exception {
        CommodityDetailsActivity a = Robolectric.buildActivity(CommodityDetailsActivity.class,
                new Intent().putExtra("numIid", "600100000009").putExtra("is_QJ", "0")).setup().get();
        // While logged out, tapping follow starts the login screen for a result instead of
        // following.
        a.findViewById(R.id.layout_favorites).performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login("13800000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_my).performClick();
        AppTestRunner.idleFor(50);
        main.findViewById(R.id.layout_attention).performClick();
        AttentionActivity list = Robolectric.buildActivity(AttentionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // With nothing followed, the list shows its no-data layout, which the pull-down below
        // replaces.
        waitFor(() -> list.findViewById(R.id.layout_nodata).isShown());
        // back from the login the goods are loaded and can be followed
        shadowOf(a).receiveResult(toLogin, 101, new Intent());
        // Result 101 is what the login screen returns after a successful login, as AccountTest
        // checks; the details screen then loads its goods and follow state.
        waitFor(() -> ((TextView) a.findViewById(R.id.goods_name)).getText().toString().contains("蓝牙耳机"));
        TextView state = a.findViewById(R.id.tv_favorites);
        waitFor(() -> state.getText().toString().equals("关注"));
        a.findViewById(R.id.layout_favorites).performClick();
        waitFor(() -> state.getText().toString().equals("已关注"));
        // the list, empty before, shows the goods on a pull down
        GoodsTest.drag(list, 130, 440);
        // The list that was already open shows the new follow only after a pull-down refresh,
        // after which it has one row and hides the no-data layout.
        waitFor(() -> list.findViewById(R.id.list_goods).isShown() && ((ListView) list.findViewById(R.id.list_goods)).getCount() == 1);
        assertFalse(list.findViewById(R.id.layout_nodata).isShown());
    }

    @Test
    public void couponFeedbackNeedsAReasonAndTheServerKeepsIt() throws Exception {
        login("13800000003");
        CommodityDetailsActivity a = details("600100000009");
        a.findViewById(R.id.btn_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The looper runs briefly before the texts are read, so the reason rows appear along with
        // the title and buttons.
        AppTestRunner.idleFor(50);
        assertEquals(Arrays.asList("反馈问题", "无发领取优惠券", "价格不符", "佣金不符", "取消", "提交"),
                texts(dialog.getWindow().getDecorView()));
        // Submitting with no reason picked shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请选择反馈条件", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Row 2 is the third reason, the commission one, and the server record must hold it
        // together with the user's mobile and the goods id.
        shadowOf((ListView) dialog.findViewById(R.id.list_feedback)).performItemClick(2);
        dialog.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        List<String> kept = StubServer.get().couponFeedback();
        assertEquals(1, kept.size());
        JSONObject feedback = new JSONObject(kept.get(0));
        assertEquals("13800000003 600100000009 佣金不符", feedback.getString("mobile") + " "
                + feedback.getString("coupon_id") + " " + feedback.getString("content"));
        // a new dialog does not keep the reason sent last
        a.findViewById(R.id.btn_feedback).performClick();
        // A new dialog starts with nothing picked; 300 ms later the server still holds a single
        // record, so nothing was sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertEquals("请选择反馈条件", ShadowToast.getTextOfLatestToast());
        AppTestRunner.idleFor(300);
        assertEquals(1, StubServer.get().couponFeedback().size());
    }

    @Test
    public void getTheCouponFromAListHandsTheServersUrlToTheTradePage() throws Exception {
        login("13800000003");
        // Opens the search list as the app does, with is_QJ "1", which the tapped item passes on
        // to the details screen.
        CommodityActivity search = Robolectric.buildActivity(CommodityActivity.class, new Intent()
                .putExtra("url", "https://shop.example:10088/duoduo/app/Coupon/getCouponListByTitle")
                .putExtra("cid", "search").putExtra("title", "耳机").putExtra("is_QJ", "1")).setup().get();
        GridView grid = search.findViewById(R.id.lk_gridview);
        waitFor(() -> grid.getCount() == 1);
        shadowOf(grid).performItemClick(0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("is_QJ"));
        CommodityDetailsActivity a = details(intent);
        // The coupon button hands the trade SDK the server's share page for this goods item with
        // coupon id 1003, and the SDK's error in this environment comes back as a toast carrying
        // its code and message.
        a.findViewById(R.id.layout_juan).performClick();
        assertEquals("https://api.example:10088/duoduo/app/frontPage/shareCouponH5?numIid=600100000009&id=1003",
                AlibcTrade.getLastUrl());
        assertEquals("电商SDK出错,错误码=-1 / 错误消息=交易服务不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerPicturesOpenTheImageBrowser() throws Exception {
        login("13800000003");
        CommodityDetailsActivity a = details("600100000009");
        // The banner's first child is its ViewPager; tapping the first page sends all three
        // picture addresses, in order, to the browser.
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Arrays.asList(PIC + "1.png", PIC + "2.png", PIC + "3.png"),
                Arrays.asList(intent.getStringArrayExtra("imgs")));
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        ViewPager pages = browse.findViewById(R.id.viewPager);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(((ImageView) pages.getChildAt(0).findViewById(R.id.photoview)).getDrawable() != null);
    }

    /**
     * Logs in, opens details, taps the commission button, and builds the share screen from the
     * intent it started, waiting for the command text from the server.
     */
    private static ShareActivity share(String mobile) throws Exception {
        login(mobile);
        CommodityDetailsActivity a = details("600100000009");
        a.findViewById(R.id.layout_yongjin).performClick();
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) s.findViewById(R.id.tv_command)).length() > 0);
        // the poster is drawn half a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The delayed drawing is run on the looper's clock by idleFor rather than waited out, so
        // the poster drawable must be present right after.
        assertTrue(((ImageView) s.findViewById(R.id.iv_share)).getDrawable() != null);
        return s;
    }

    private static View menu(ShareActivity s) throws Exception {
        // The popup that was latest before the tap is kept so the wait can tell when a new menu
        // window appears.
        PopupWindow before = shadowOf(s.getApplication()).getLatestPopupWindow();
        s.findViewById(R.id.btn_share).performClick();
        // the menu opens once the chosen pictures are gathered
        waitFor(() -> shadowOf(s.getApplication()).getLatestPopupWindow() != before);
        return shadowOf(s.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void shareShowsPasswordPosterPicturesAndTheMenu() throws Exception {
        ShareActivity s = share("13800000001");
        String command = ((TextView) s.findViewById(R.id.tv_command)).getText().toString();
        // The lead-in before the first ￥ is six characters plus a comma, so substring(7) starts at
        // ￥ and tkl is the token with both marks, for example ￥AB12￥; the clipboard text must hold
        // it right after the lead-in with no comma.
        assertTrue(command, command.matches("复制这条信息,￥[0-9A-Z]+￥,打开【手机淘宝】即可查看"));
        String tkl = command.substring(7, command.indexOf(",打开"));
        // The QR bitmap's pixels are decoded with ZXing as a pure barcode and must give the
        // server's share page for this goods item with coupon id 1001.
        Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_sharepic)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("https://api.example:10088/duoduo/app/frontPage/shareCouponH5?numIid=600100000009&id=1001",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(),
                        qr.getHeight(), px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());
        s.findViewById(R.id.btn_copy).performClick();
        String copied = ((ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("蓝牙耳机无线降噪运动款\n") && copied.contains("复制这条信息" + tkl));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // the poster, saved, opens first in the viewer; a picture of the grid opens the viewer on the pictures
        s.findViewById(R.id.iv_share).performClick();
        // The saved poster file must be non-empty, and the viewer it opens holds four pages and
        // starts on page 0.
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertTrue(new File(intent.getStringExtra("picPath")).length() > 0);
        ViewPager pages = Robolectric.buildActivity(ImageActivity.class, intent).setup().get().findViewById(R.id.viewPager);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        assertTrue(((BitmapDrawable) ((ImageView) pages.getChildAt(0).findViewById(R.id.photoview)).getDrawable()).getBitmap() != null);
        GridView grid = s.findViewById(R.id.gridview);
        assertEquals(3, grid.getCount());
        shadowOf(grid).performItemClick(2);
        pages = Robolectric.buildActivity(ImageActivity.class, shadowOf(s).getNextStartedActivity()).setup().get().findViewById(R.id.viewPager);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "QQ好友", "取消"), texts(menu(s)));
        // Without the apps installed, each entry answers with a not-installed toast and starts
        // nothing; menu(s) opens a fresh menu for every entry.
        int[] items = {R.id.layout_wx, R.id.layout_wxpyq, R.id.layout_qq};
        String[] answers = {"您还没有安装微信", "您还没有安装微信", "您还没有安装QQ"};
        for (int i = 0; i < items.length; i++) {
            menu(s).findViewById(items[i]).performClick();
            assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void withWeChatAndQQInstalledTheShareCarriesPosterAndChosenPicture() throws Exception {
        ShareActivity s = share("13800000002");
        // Registering the two package names with the package manager makes both share targets
        // count as installed.
        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(s.getPackageManager()).installPackage(info);
        }
        GridView grid = s.findViewById(R.id.gridview);
        ((CheckBox) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).performClick();
        // the share button gathers the pictures in the background: wait until this round's picture is in
        Field chosen = ShareActivity.class.getDeclaredField("imageUri");
        chosen.setAccessible(true);
        // Holds the picture gathered in the previous round, so each round waits for a newly
        // gathered second entry. The list is copied before it is read because it is filled in the
        // background.
        Object[] picture = {null};
        int[] items = {R.id.layout_wx, R.id.layout_qq};
        for (int item : items) {
            View menu = menu(s);
            waitFor(() -> {
                List<?> uris = new ArrayList<>((List<?>) chosen.get(s));
                return uris.size() == 2 && uris.get(1) != null && uris.get(1) != picture[0];
            });
            picture[0] = ((List<?>) chosen.get(s)).get(1);
            menu.findViewById(item).performClick();
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(s).getNextStartedActivity()) != null);
            List<?> streams = (List<?>) started[0].getExtras().get(Intent.EXTRA_STREAM);
            // Each share is a send-multiple intent to the app's image activity, with the poster
            // first as a file URI and the picked picture second as a content URI.
            assertEquals(Intent.ACTION_SEND_MULTIPLE, started[0].getAction());
            assertEquals(item == R.id.layout_wx ? "com.tencent.mm/.ui.tools.ShareImgUI"
                    : "com.tencent.mobileqq/.activity.JumpActivity", started[0].getComponent().flattenToShortString());
            assertEquals(2, streams.size());
            assertEquals("file", ((Uri) streams.get(0)).getScheme());
            assertEquals("content", ((Uri) streams.get(1)).getScheme());
        }
        // the poster's box unticked: the picture alone; the menu waits until it is gathered
        ((CheckBox) s.findViewById(R.id.cb_img)).performClick();
        // With the poster unticked, the share tap opens no menu at once; the same popup stays
        // latest until the picture is gathered, and the share then carries one content URI.
        PopupWindow shown = shadowOf(s.getApplication()).getLatestPopupWindow();
        s.findViewById(R.id.btn_share).performClick();
        assertTrue(shown == shadowOf(s.getApplication()).getLatestPopupWindow());
        waitFor(() -> shadowOf(s.getApplication()).getLatestPopupWindow() != shown);
        shadowOf(s.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_wx).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(s).getNextStartedActivity()) != null);
        List<?> streams = (List<?>) started[0].getExtras().get(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content", ((Uri) streams.get(0)).getScheme());
    }
}
