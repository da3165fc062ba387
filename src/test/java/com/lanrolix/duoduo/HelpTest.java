/*
 * Robolectric tests that drive the help-side screens with real taps against a local stub backend,
 * then check toasts, views and what the stub server recorded. Each test signs in with
 * AppTestRunner.login and opens screens in one of two ways: it follows the intent a click starts
 * (open, row), or it builds the screen directly. It then polls with waitFor or idleFor until the
 * asynchronous answers land. StubServer keeps its data across logins within a test, so a message
 * sent as one account is read back as another. setDown makes one endpoint fail and reset brings it
 * back.
 */
package com.lanrolix.duoduo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Messages, notices and help, customer service, feedback, settings, intent-only screens. */
@RunWith(AppTestRunner.class)
public class HelpTest {

    /**
     * Set only by home, and overwritten when a test calls home again; it stays null in tests that
     * build their screens directly.
     */
    private ActivityController<MainActivity> main;

    /** Ends Main, and with it Home's message poll (a Timer thread). */
    @After
    public void closeMain() {
        if (main != null) {
            // Going through pause, stop and destroy in that order is how an activity ends, so
            // Main's teardown code runs before the next test starts.
            main.pause().stop().destroy();
        }
    }

    /** Logs in, opens Main on the Home tab. */
    private MainActivity home(String mobile) throws Exception {
        // The login runs before Main is built so that the screen starts as that account.
        login(mobile);
        // setup() takes the screen through create, start and resume; the controller is kept so
        // closeMain can end it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Logs in, opens Main on the My tab. */
    private MainActivity myTab(String mobile) throws Exception {
        home(mobile).findViewById(R.id.radio_my).performClick();
        // Gives the fragment switch and the My tab's first requests time to run before callers
        // look up its views.
        idleFor(300);
        return main.get();
    }

    /** Taps the view and starts the screen it asked for. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // Takes the intent the click queued; if the tap started nothing, this is null and the next
        // line fails the test with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with that same intent hands its extras to the new screen, as the system would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the list's row and starts the details screen it asked for. */
    private static <T extends Activity> T row(Activity list, int listId, int position, Class<T> screen) throws Exception {
        ListView lv = list.findViewById(listId);
        // The list fills asynchronously, so this waits until the row exists; for example, position
        // 2 needs a count of at least 3.
        waitFor(() -> lv.getAdapter().getCount() > position);
        shadowOf(lv).performItemClick(position);
        // Unlike open, this does not check which class the row started; whatever intent the list
        // queued is built.
        return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static List<String> shown(Activity activity) {
        // Used with contains, so a test can check that a string appears anywhere in the window,
        // not in one known view.
        return texts(activity.getWindow().getDecorView());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowTitle(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the title can be read even
        // for a row not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message form, filled in; box ticks a recipient role (0: none). */
    private static SendMessageActivity send(String title, String content, int box) {
        // Each call builds a new form without an intent; a box of 0 leaves every recipient
        // unticked. The form is returned so a caller can wait for it to finish, or check that it
        // stayed open.
        SendMessageActivity form = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        type(form, R.id.et_title, title);
        type(form, R.id.et_message, content);
        if (box != 0) {
            form.findViewById(box).performClick();
        }
        form.findViewById(R.id.tv_send).performClick();
        return form;
    }

    /** A small real picture file, as a gallery holds them. */
    private static File picture(String name, int width) throws Exception {
        // Creating the parent folders first matters because FileOutputStream cannot create a file
        // in a missing directory.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A width-by-2 PNG; a different width gives each file its own byte length and bitmap
            // width, which the feedback and avatar tests compare.
            Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker's request (ACTION_GET_CONTENT) with the files. */
    private static void pick(Activity activity, File... files) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Fails the test unless the screen's last started intent was a content picker request.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The first file starts the ClipData and the rest are added as items, which is the shape
        // of a multi-select answer; files must not be empty, or files[0] throws.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers RESULT_OK with the data to the screen's onActivityResult, as if the user had
        // chosen the files.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    // ---- message centre

    @Test
    public void messageCentreOpensDetailsAndSentMessageReachesTeamMember() throws Exception {
        // As 13800000001, opens the message centre from the My tab and reads the first row's
        // details. It then sends to role-4 members and checks the stub's delivery, and finally
        // reads the message back as a recipient.
        MessageActivity centre = open(myTab("13800000001"), R.id.btn_message, MessageActivity.class);
        MessageDetailsActivity details = row(centre, R.id.list_novice, 0, MessageDetailsActivity.class);
        assertEquals(Arrays.asList("系统升级通知", "本周六凌晨2点至4点系统升级,期间佣金数据暂停更新。"),
                Arrays.asList(text(details, R.id.tv_title), text(details, R.id.tv_content)));
        SendMessageActivity form = open(centre, R.id.btn_add, SendMessageActivity.class);
        type(form, R.id.et_title, "周末冲单");
        type(form, R.id.et_message, "本周末下单佣金翻倍");
        form.findViewById(R.id.cb_duoduo).performClick(); // 喵喵会员: role 4
        form.findViewById(R.id.tv_send).performClick();
        // The form finishes only after the send has been answered, so the toast read next belongs
        // to that answer.
        waitFor(form::isFinishing);
        assertEquals("已发送给3位成员", getTextOfLatestToast());
        assertTrue(StubServer.get().messagesFor("13800000003").toString().contains("本周末下单佣金翻倍"));
        assertFalse(StubServer.get().messagesFor("13800000002").toString().contains("本周末下单佣金翻倍")); // role 3

        // Calling myTab again replaces main with a second Main signed in as 13800000003.
        MessageActivity theirs = open(myTab("13800000003"), R.id.btn_message, MessageActivity.class);
        ListView list = theirs.findViewById(R.id.list_novice);
        // That account already holds 2 messages, and the one just sent makes 3; the newest is
        // expected in the first row.
        waitFor(() -> list.getCount() == 3);
        assertEquals("周末冲单", rowTitle(list, 0));
        assertTrue(shown(theirs).contains("本周末下单佣金翻倍"));
    }

    /**
     * Each send uses a fresh form, so every refusal is tested on its own. The count for
     * 13800000003, taken as a baseline before the sends, must not move, which shows all three were
     * stopped before any request.
     */
    @Test
    public void sendMessageRefusesEmptyTitleEmptyContentAndNoRecipient() throws Exception {
        login("13800000001");
        int before = StubServer.get().messagesFor("13800000003").size();
        send("", "内容", R.id.cb_duoduo);
        assertEquals("请输入标题", getTextOfLatestToast());
        send("标题", "", R.id.cb_duoduo);
        assertEquals("请输入发送内容", getTextOfLatestToast());
        SendMessageActivity form = send("标题", "内容", 0);
        assertEquals("请选择发送的对象", getTextOfLatestToast());
        // Leaves time for any stray send to complete before asserting that the last form stayed
        // open.
        idleFor(300);
        assertFalse(form.isFinishing());
        assertEquals(before, StubServer.get().messagesFor("13800000003").size());
    }

    @Test
    public void messageCentrePullUpLoadsTheNextPage() throws Exception {
        login("13800000001");
        // Each send waits for its form to finish, so all 19 are stored before 13800000003 opens
        // the centre.
        for (int i = 0; i < 19; i++) { // 13800000003 has 2: 21 in all, pages of 20
            SendMessageActivity form = send("消息" + i, "内容" + i, R.id.cb_duoduo);
            waitFor(form::isFinishing);
        }
        login("13800000003");
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity centre = screen.get();
        ListView list = centre.findViewById(R.id.list_novice);
        waitFor(() -> list.getCount() == 20);
        // Scrolling to row 19, the last of the first page, puts the list at its bottom so the
        // upward pull means load more.
        list.setSelection(19);
        idleFor(100);
        pull(centre, 400, 300, 100, 100);
        waitFor(() -> list.getCount() == 21);
        // The 21st row is the oldest of that account's messages, so it comes last.
        assertEquals("新人福利", rowTitle(list, 20));

        // Returning to the screen must reload only the first page, giving 20 rows rather than 21
        // or 40.
        screen.pause().stop().restart().start().resume(); // back on the screen: the first page again, none twice
        waitFor(() -> list.getCount() == 20);
        // With the load-more endpoint down, the next pull up must end with the
        // network-disconnected toast.
        StubServer.get().setDown("app/Message/getUserOtherMessage");
        list.setSelection(19);
        idleFor(100);
        pull(centre, 400, 300, 100, 100);
        waitFor(() -> "网络已断开,请检查网络设置".equals(getTextOfLatestToast()));
        StubServer.get().reset(); // up again; 13800000004 has no messages
        login("13800000004");
        list.setSelection(0);
        idleFor(100);
        pull(centre, 100, 200, 400, 400); // the failed load has ended, so a refresh starts; it finds none
        // A refresh replaces the rows instead of appending to them, so an account with no messages
        // leaves the list empty.
        waitFor(() -> list.getCount() == 0);
    }

    /** Drags a finger over the refresh layout through the heights (upwards: load more; downwards: refresh). */
    private static void pull(Activity activity, int... ys) {
        // The first height goes out as ACTION_DOWN, the last as ACTION_UP and any between as
        // ACTION_MOVE, all at x = 100. For example, 400, 300, 100, 100 drags 300 pixels upward.
        // With a single height only a DOWN is sent.
        View refresh = activity.findViewById(R.id.refreshLayout);
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, ys[i], 0));
        }
    }

    // ---- message dot

    @Test
    public void homeMessageDotShowsUnreadAndOpensMessageCentre() throws Exception {
        MainActivity home = home("13800000003");
        // For 13800000003 the dot is expected to become visible once Home's message poll has
        // answered.
        View dot = home.findViewById(R.id.iv_message);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        open(home, R.id.rl_message, MessageActivity.class);
        // Checked straight after the tap, without waiting, so the dot must be hidden as the centre
        // is opened.
        assertEquals(View.GONE, dot.getVisibility());
    }

    // ---- notices, novice guide, FAQ

    @Test
    public void noticesNoviceGuideAndFaqOpenTheirDetails() throws Exception {
        MainActivity my = myTab("13800000001");
        // Notice and guide details render HTML through loadDataWithBaseURL, so the shadow's last
        // loaded data is searched for the expected text. Rows 0, 1 and 2 pick different entries in
        // each list.
        Activity notice = row(open(my, R.id.rl_notice, NoticeActivity.class), R.id.list_novice, 0, NoticeDetailsActivity.class);
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("端午期间部分商家暂停发货"));
        Activity novice = row(open(my, R.id.layout_novice, NoviceActivity.class), R.id.list_novice, 1, NoviceDetailsActivity.class);
        assertTrue(shadowOf((WebView) novice.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<h3>如何分享赚佣金</h3>"));
        ProblemActivity faq = open(my, R.id.layout_problem, ProblemActivity.class);
        Activity answer = row(faq, R.id.list_problem, 2, ProblemDetailsActivity.class);
        // The question text must also show in the FAQ list itself, and the answer screen shows the
        // question and answer in plain text views.
        assertTrue(shown(faq).contains("提现多久到账?"));
        assertEquals(Arrays.asList("如何成为超级会员?", "邀请好友注册或由所在团队的运营商为您升级。"),
                Arrays.asList(text(answer, R.id.tv_question), text(answer, R.id.tv_answer)));
    }

    @Test
    public void noticesAndNoviceGuideSayWhenTheBackendIsDownAndRefreshAgain() throws Exception {
        // Both list endpoints fail for the whole test, so every load on either screen ends in the
        // disconnected toast.
        StubServer.get().setDown("app/Message/getMessageByUser");
        StubServer.get().setDown("app/Message/getNewStrategy");
        for (Class<? extends Activity> screen : Arrays.asList(NoticeActivity.class, NoviceActivity.class)) {
            int toasts = ShadowToast.shownToastCount();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Once per screen, the toast count is taken as a baseline, and each of the three loads
            // must add exactly one toast. Since a pull down only starts a refresh after the
            // previous load has ended, this shows each failed load releases the layout.
            for (int i = 1; i <= 3; i++) { // the first load, then two pulls down: each ends and says so
                if (i > 1) {
                    pull(activity, 100, 200, 400, 400);
                }
                // Copied into a final local so the lambda can use it.
                int shown = toasts + i;
                waitFor(() -> ShadowToast.shownToastCount() == shown);
                assertEquals("网络已断开,请检查网络设置", getTextOfLatestToast());
            }
        }
    }

    // ---- customer service

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore's insertImage decodes the saved picture
    public void customerServiceShowsWeChatIdCopiesItAndSavesThePicture() throws Exception {
        ServiceActivity service = open(myTab("13800000001"), R.id.layout_service, ServiceActivity.class);
        // Waits until the stub's customer-service id has arrived and is shown with its label.
        waitFor(() -> text(service, R.id.tv_wx).equals("专属客服微信:miaomiao_kefu01"));
        ImageView qr = service.findViewById(R.id.iv_logo);
        waitFor(() -> !(qr.getDrawable() instanceof BitmapDrawable)); // the placeholder (and error picture) replaced
        service.findViewById(R.id.tv_copy).performClick();
        assertEquals("已复制", getTextOfLatestToast());
        // Only the bare id, without the label, goes onto the clipboard.
        assertEquals("miaomiao_kefu01", service.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/erweima");
        saved.getParentFile().mkdirs(); // the phone's camera folder
        service.findViewById(R.id.btn_save).performClick();
        waitFor(() -> service.findViewById(R.id.btn_save).isEnabled()); // the save has ended
        assertEquals("已保存", getTextOfLatestToast());
        waitFor(() -> shadowOf(service.getApplication()).getBroadcastIntents().stream() // the gallery told last
                .anyMatch(i -> i.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)));
        // A non-empty file shows the picture's bytes were written, not just the toast shown.
        assertTrue(saved.length() > 0);

        StubServer.get().setDown("app/pub/getPtWX"); // the picture's address never comes
        // A fresh screen loads again against the failing endpoint, so it has no picture address to
        // save from.
        ServiceActivity offline = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        offline.findViewById(R.id.btn_save).performClick();
        waitFor(() -> offline.findViewById(R.id.btn_save).isEnabled());
        assertEquals("保存失败", getTextOfLatestToast());
    }

    // ---- feedback

    @Test
    public void feedbackRefusesEmptyTextThenUploadsTextWithPictures() throws Exception {
        FeedbackActivity feedback = open(myTab("13800000001"), R.id.rl_feedback, FeedbackActivity.class);
        // An empty text is refused with a toast before anything is uploaded.
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入反馈内容", getTextOfLatestToast());
        RecyclerView grid = feedback.findViewById(R.id.recycler);
        // The grid's only cell at first is the add cell, which starts the picker answered next.
        grid.getChildAt(0).performClick();
        File a = picture("a.png", 3), b = picture("b.png", 5);
        pick(feedback, a, b);
        idleFor(100);
        assertEquals(3, grid.getChildCount()); // two pictures and the add cell
        type(feedback, R.id.et_content, "希望增加更多数码类商品");
        feedback.findViewById(R.id.btn_save).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("上传成功", getTextOfLatestToast());
        List<String> held = StubServer.get().feedback();
        // Exactly one upload was recorded, so the refused tap sent nothing.
        assertEquals(1, held.size());
        JSONObject sent = new JSONObject(held.get(0));
        JSONArray files = sent.getJSONArray("files");
        assertEquals("希望增加更多数码类商品", sent.getString("content"));
        // The stored sizes equal the two PNGs' byte lengths in pick order, showing both files were
        // sent whole and in order.
        assertEquals(Arrays.asList(a.length(), b.length()),
                Arrays.asList(files.getJSONObject(0).getLong("size"), files.getJSONObject(1).getLong("size")));
    }

    // ---- settings

    @Test
    public void settingsNicknameShowsOnMyTabAndAvatarIsUploadedAndShown() throws Exception {
        MainActivity my = myTab("13800000001");
        SettingActivity settings = open(my, R.id.btn_setting, SettingActivity.class);
        NicknameActivity nickname = open(settings, R.id.tv_nickname, NicknameActivity.class);
        // Stopping Main mimics it sitting behind the settings screens while the nickname is
        // changed.
        main.pause().stop();
        type(nickname, R.id.et_name, "王大经理");
        nickname.findViewById(R.id.btn_sure).performClick();
        waitFor(nickname::isFinishing);
        assertEquals("修改成功", getTextOfLatestToast());
        // Bringing Main back makes the My tab show the profile again, and the new name must appear
        // there.
        main.restart().start().resume();
        waitFor(() -> shown(my).contains("王大经理"));
        // The stub keeps each user as JSON text, so the raw string is searched for the stored
        // field.
        assertTrue(StubServer.get().user("13800000001").contains("\"nickname\":\"王大经理\""));

        settings.findViewById(R.id.tv_avatar).performClick();
        pick(settings, picture("me.png", 7));
        // Waits until the stub's photo field holds an uploaded file path, which shows the avatar
        // went through the server.
        waitFor(() -> new JSONObject(StubServer.get().user("13800000001")).getString("photo").contains("/file/"));
        assertEquals("修改成功", getTextOfLatestToast());
        // A width of 7 matches the picture just picked, so the settings avatar shows that picture.
        assertEquals(7, ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.iv_logo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void settingsClearsCacheThenFindsNoneAndOpensPasswordChange() throws Exception {
        MainActivity my = myTab("13800000001");
        // A 2048-byte file in the cache directory makes sure there is something to clear.
        try (FileOutputStream out = new FileOutputStream(new File(my.getCacheDir(), "page.cache"))) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = open(my, R.id.btn_setting, SettingActivity.class);
        assertNotEquals("0", text(settings, R.id.tv_cacheSize));
        settings.findViewById(R.id.btn_clear).performClick();
        assertEquals("清除成功", getTextOfLatestToast());
        assertEquals("0", text(settings, R.id.tv_cacheSize));
        // With nothing left, a second clear gives the "none found" toast instead of the success
        // one.
        settings.findViewById(R.id.btn_clear).performClick();
        assertEquals("未发现缓存", getTextOfLatestToast());
        // open fails unless the password row starts the password-change screen.
        open(settings, R.id.rl_pwd, SettingPwdActivity.class);
    }

    // ---- screens opened only by intent

    @Test
    public void intentOnlyScreensMemberPageBridgeAndBackButtons() throws Exception {
        login("13800000002");
        // Built without extras, the page loads the invite address with the signed-in auth value as
        // a header. That value is checked to be non-empty so the equality cannot pass on two
        // blanks.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://app-server.example:10088/duoduo/app/invite/toH5", shadowOf(web).getLastLoadedUrl());
        assertEquals(MyApplication.auth, shadowOf(web).getLastAdditionalHttpHeaders().get("auth"));
        assertFalse(MyApplication.auth.isEmpty());
        // The object the screen registered under the name the page's scripts use.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        for (String call : new String[] {"inviteAction", "ruleAction"}) { // what the page's JS calls
            java.lang.reflect.Method method = bridge.getClass().getMethod(call);
            // Lets reflection call the method even when the bridge's class is not public.
            method.setAccessible(true);
            int toasts = ShadowToast.shownToastCount();
            method.invoke(bridge);
            idleFor(50);
            // Each bridge call must raise exactly one toast, counted against the total taken just
            // before it.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("js调用了android", getTextOfLatestToast());
        }
        for (Class<? extends Activity> screen : Arrays.asList(VipActivity.class, PwdActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The back button on each of these screens finishes it directly.
            activity.findViewById(R.id.bt_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
