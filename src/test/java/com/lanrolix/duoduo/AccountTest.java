/*
 * Drives the account screens in Robolectric against the stub server: login, registration,
 * replacing and changing a password, WeChat login and binding, and logout. Helpers type into
 * fields, tap views and read the latest toast, and waitFor runs the main looper until the server's
 * answer shows. Results are checked in three places: the toasts and the screens started, what the
 * app keeps in its preferences, and the user records held by the stub server. The runner resets
 * the server to its seed data before every test, so the seeded users and the password 123456 are
 * fixed.
 */
package com.lanrolix.duoduo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolix.duoduo.bean.UserInfo;
import com.lanrolix.duoduo.bean.WeiXin;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.lanrolix.duoduo.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, password, WeChat login and binding, logout. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * setup() creates, starts and resumes the screen with the given intent, so it is laid out
     * before the test touches it.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The isexit extra chooses what a successful login does next: in these tests "0" finishes with
     * result 101 for the caller and "1" starts the main screen.
     */
    private static LoginActivity loginScreen(String isexit) {
        return start(LoginActivity.class, new Intent().putExtra("isexit", isexit));
    }

    /**
     * Takes the oldest unread intent from the application's record of started screens, so each
     * call consumes one; it answers null when nothing new was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and answers the toast then shown. */
    private static String click(Activity a, int id) {
        // performClick runs the handler on the test thread, so a toast shown directly by the
        // handler is already the latest; toasts that follow a server answer need waitFor.
        a.findViewById(id).performClick();
        return toast();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the mobile, taps "get code" and answers the code the server sent. */
    private static String sms(Activity a, String mobile) throws Exception {
        type(a, R.id.et_name, mobile);
        click(a, R.id.btn_codes);
        // Waits for both the stored code and the sent toast, because the toast comes only after
        // the server answers; String.valueOf turns a missing toast into a string so startsWith can
        // be called before any toast exists.
        waitFor(() -> StubServer.get().lastCode(mobile) != null && String.valueOf(toast()).startsWith("验证码已发送"));
        return StubServer.get().lastCode(mobile);
    }

    private static LoginActivity login(String isexit, String mobile, String password) {
        LoginActivity a = loginScreen(isexit);
        type(a, R.id.et_name, mobile);
        type(a, R.id.et_pwd, password);
        click(a, R.id.btn_login);
        return a;
    }

    /** Taps the button, then fills the next field and taps again, and so on: answers the toasts shown. */
    private static List<String> refusals(Activity a, int button, int[] fields, String... values) {
        // The first tap is made with the fields as they are, then one more field is filled before
        // each further tap, so the list holds fields.length + 1 toasts in the order the screen
        // checks them: five fields give six toasts.
        List<String> shown = new ArrayList<>();
        shown.add(click(a, button));
        for (int i = 0; i < fields.length; i++) {
            type(a, fields[i], values[i]);
            shown.add(click(a, button));
        }
        return shown;
    }

    private static JSONObject user(String mobile) throws Exception {
        return new JSONObject(StubServer.get().user(mobile));
    }

    private static String storedMobile() {
        // Reads the user object that login stores in the preferences; gives null when none is
        // stored, as after logout.
        UserInfo info = (UserInfo) SPUtils.readObject(RuntimeEnvironment.getApplication(), "userinfo");
        return info == null ? null : info.mobile;
    }

    /** Whether the app's preferences keep that password. */
    private static boolean keeps(String password) {
        // Scans every value in app_info, so the check catches the password under any key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).getAll().containsValue(password);
    }

    @Test
    public void loginStoresTheUserAndReturnsOrOpensMain() throws Exception {
        // The "0" screen must finish with result 101 and leave the user, the invite code and an
        // auth token in preferences. That token must equal MyApplication.auth, and no copy of the
        // password may be kept.
        LoginActivity a = login("0", "13800000003", "123456");
        waitFor(a::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(101, shadowOf(a).getResultCode());
        assertEquals("13800000003", storedMobile());
        assertEquals("MM0003", SPUtils.get(a, "app_info", "inviteCode", ""));
        assertFalse(MyApplication.auth.isEmpty());
        assertEquals(MyApplication.auth, SPUtils.get(a, "app_info", "auth", ""));
        assertFalse(keeps("123456"));

        // The "1" login is checked by the stored mobile changing to the new user and by the main
        // screen being started.
        login("1", "13800000002", "123456");
        waitFor(() -> "13800000002".equals(storedMobile()));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        // Empty fields are refused before any request, so their toasts are read at once; the wrong
        // password needs waitFor, because that refusal comes from the server.
        login("0", "", "123456");
        assertEquals("请输入手机号码", toast());
        login("0", "13800000003", "");
        assertEquals("请输入密码", toast());
        LoginActivity a = login("0", "13800000003", "654321");
        waitFor(() -> "登录失败".equals(toast()));
        assertFalse(a.isFinishing());
        assertFalse(SPUtils.contains(a, "userinfo"));
    }

    @Test
    public void registerWithSmsCodeAndScannedInviteCode() throws Exception {
        LoginActivity login = loginScreen("0");
        click(login, R.id.tv_regist);
        // The registration screen is built from the very intent the login screen started, so any
        // extras it set arrive unchanged.
        RegistActivity a = start(RegistActivity.class, next());
        String code = sms(a, "13900000009");
        // The toast masks the middle four digits of the mobile.
        assertEquals("验证码已发送至139****0009", toast());
        type(a, R.id.et_codes, code);
        type(a, R.id.et_pwd, "abc123");
        type(a, R.id.et_pwds, "abc123");
        // Camera permission is granted so that the scan tap reaches the scanner screen, whose
        // result the test then supplies.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(a, R.id.btn_erweima);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.yzq.zxinglibrary.android.CaptureActivity", scan.intent.getComponent().getClassName());
        // A scanned MMJSV0002 must land in the invite field as SV0002; that invite code links the
        // new user to the seeded inviter checked below.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "MMJSV0002"));
        assertEquals("SV0002", ((EditText) a.findViewById(R.id.et_code)).getText().toString());
        click(a, R.id.cb_agreement);
        click(a, R.id.btn_regist);
        waitFor(a::isFinishing);
        assertEquals("注册成功", toast());
        // Registering also finishes the login screen that opened the registration.
        assertTrue(login.isFinishing());
        assertFalse(keeps("abc123"));

        // The server record shows what was sent: the inviter resolved from the scanned code, the
        // password as typed, and role 4.
        JSONObject user = user("13900000009");
        assertEquals("13800000002", user.getString("inviterMobile"));
        assertEquals("abc123", user.getString("passwd"));
        assertEquals(4, user.getInt("role"));
        MainActivity main = start(MainActivity.class, next());
        click(main, R.id.radio_my);
        // The invite code the server assigned to the new user must appear among the visible texts
        // of the My tab, which texts() collects recursively.
        waitFor(() -> AppTestRunner.texts(main.findViewById(R.id.framelayout)).toString()
                .contains(user.getString("inviteCode")));
    }

    @Test
    public void registerChecksInOrderAndOffersAgreementAndScan() throws Exception {
        RegistActivity a = start(RegistActivity.class, new Intent().putExtra("InvitationCode", ""));
        // The code button checks only the mobile, and uses wording different from the register
        // button's.
        assertEquals("请输入手机号", click(a, R.id.btn_codes));
        // Each refusal names the first empty field in screen order; the mismatch between abc123
        // and abc124 is reported only once every field is filled.
        assertEquals(Arrays.asList("请输入手机号码", "请输入验证码", "请输入密码", "请再次输入密码", "请输入邀请码",
                "两次输入的密码不一致,请重新输入"), refusals(a, R.id.btn_regist,
                new int[]{R.id.et_name, R.id.et_codes, R.id.et_pwd, R.id.et_pwds, R.id.et_code},
                "13900000009", "000000", "abc123", "abc124", "MM0003"));
        type(a, R.id.et_pwds, "abc123");
        // With the passwords matching, the unticked agreement box is the last check made before
        // the request.
        assertEquals("请同意用户使用协议", click(a, R.id.btn_regist));
        click(a, R.id.cb_agreement);
        click(a, R.id.btn_regist);
        // The made-up code 000000 is refused by the server, and no user is created.
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(StubServer.get().user("13900000009"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(a, R.id.btn_erweima);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // Scanned text that is not an invite code is refused with a toast and leaves the typed
        // MM0003 in place.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "https://x"));
        assertEquals("不是正确的邀请码", toast());
        assertEquals("MM0003", ((EditText) a.findViewById(R.id.et_code)).getText().toString());

        click(a, R.id.tv_agreement);
        AgreementActivity page = start(AgreementActivity.class, next());
        assertEquals("喵喵用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // getLastLoadedUrl reports the address passed to the WebView's last load call, so this
        // checks which server page the agreement screen opened.
        assertEquals("https://app-server.example:10088/duoduo/app/frontPage/getRegisterProtocal",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        click(loginScreen("0"), R.id.tv_findpwd);
        SettingPwdActivity a = start(SettingPwdActivity.class, next());
        // The same sms helper serves the forgotten-password screen, since that screen uses the
        // same field and button ids.
        type(a, R.id.et_codes, sms(a, "13800000003"));
        type(a, R.id.et_pwd, "newpw1");
        type(a, R.id.et_pwds, "newpw1");
        click(a, R.id.btn_regist);
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals("newpw1", user("13800000003").getString("passwd"));
        assertFalse(keeps("newpw1"));

        // After the change, the old password fails and the new one logs in, and the password is
        // still not kept in preferences.
        login("0", "13800000003", "123456");
        waitFor(() -> "登录失败".equals(toast()));
        LoginActivity b = login("0", "13800000003", "newpw1");
        waitFor(b::isFinishing);
        assertEquals("13800000003", storedMobile());
        assertFalse(keeps("newpw1"));
    }

    @Test
    public void passwordChangeFromSettingsChecksInOrder() throws Exception {
        AppTestRunner.login("13800000003");
        click(start(SettingActivity.class, new Intent().putExtra("photo", "")), R.id.rl_pwd);
        SettingPwdActivity a = start(SettingPwdActivity.class, next());
        // This screen has no invite field, so there are five refusals and the mismatch is reported
        // after four fields are filled.
        assertEquals("请输入手机号", click(a, R.id.btn_codes));
        assertEquals(Arrays.asList("请输入手机号码", "请输入验证码", "请输入密码", "请再次输入密码",
                "两次输入的密码不一致,请重新输入"), refusals(a, R.id.btn_regist,
                new int[]{R.id.et_name, R.id.et_codes, R.id.et_pwd, R.id.et_pwds},
                "13800000003", "000000", "abc123", "abc124"));
        type(a, R.id.et_pwds, "abc123");
        click(a, R.id.btn_regist);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(a.isFinishing());
        // A refused code leaves the seeded password unchanged on the server.
        assertEquals("123456", user("13800000003").getString("passwd"));
    }

    /**
     * Set by onWeiXin, which receives events only while this test object is registered on the
     * default EventBus.
     */
    private WeiXin heard;

    @Subscribe
    public void onWeiXin(WeiXin weiXin) {
        heard = weiXin;
    }

    @Test
    public void weChatLoginRequestAndAnswer() throws Exception {
        LoginActivity login = loginScreen("0");
        click(login, R.id.iv_wx);
        // The SDK takes the request; WeChat is not installed here, so it goes no further.
        boolean sent = false;
        // The SDK's log under this tag is the test's evidence that the request was sent; any entry
        // beginning with sendReq counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sent |= item.msg.startsWith("sendReq");
        }
        assertTrue(sent);
        assertNull(next());

        // WeChat's answer, made by the SDK's own channel, reaches WXEntryActivity as a type-1 event.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx_code_1";
        Bundle bundle = new Bundle();
        // The response is written into a bundle as the SDK writes it, and MMessageActV2.send turns
        // it into an intent aimed at WXEntryActivity in this package; next() below picks that
        // intent up.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(login, args));
        Intent answer = next().putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Only the start of WXEntryActivity happens while registered; onCreate posts on this
        // thread, so heard is set before unregister. The finally block keeps a failed start from
        // leaving this object registered.
        EventBus.getDefault().register(this);
        try {
            WXEntryActivity entry = start(WXEntryActivity.class, answer);
            assertTrue(entry.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, heard.getType());
        assertEquals("wx_code_1", heard.getCode());
        // LoginActivity then asks WeChat's token API, which is not here: nothing follows.
        AppTestRunner.idleFor(500);
        assertNull(next());
        assertFalse(login.isFinishing());
    }

    /** LoginActivity's checkWX step, reached after WeChat's servers answered with this openid. */
    private static Intent checkWX(String openid) throws Exception {
        LoginActivity a = loginScreen("0");
        // The private openid field is set and the private userDetail method is invoked by
        // reflection, standing in for the token exchange with WeChat's servers.
        Field field = LoginActivity.class.getDeclaredField("openid");
        field.setAccessible(true);
        field.set(a, openid);
        Method userDetail = LoginActivity.class.getDeclaredMethod("userDetail");
        userDetail.setAccessible(true);
        userDetail.invoke(a);
        // peek leaves the intent in the record, so next() below consumes it and the next test call
        // starts clean.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    @Test
    public void weChatIdIsBoundThenLogsIn() throws Exception {
        // An openid the server does not know leads to the bind screen, which receives the openid
        // as an extra.
        Intent bind = checkWX("oWX_new");
        assertEquals(BindWXActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("oWX_new", bind.getStringExtra("openid"));

        BindWXActivity a = start(BindWXActivity.class, bind.putExtra("nickname", "微信用户")
                .putExtra("photo", "https://api.example:10088/duoduo/pic/avatar_1001.png"));
        // Binding with an SMS code and an invite code creates the user on the server with the
        // openid, the nickname and the inviter that owns the code, then logs in and starts main.
        type(a, R.id.et_codes, sms(a, "13900000008"));
        type(a, R.id.et_code, "MM0003");
        click(a, R.id.btn_regist);
        waitFor(a::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("13900000008", storedMobile());
        JSONObject user = user("13900000008");
        assertEquals("oWX_new", user.getString("openid"));
        assertEquals("微信用户", user.getString("nickname"));
        assertEquals("13800000003", user.getString("inviterMobile"));

        // A seeded openid skips binding and logs straight in as the user it belongs to.
        assertEquals(MainActivity.class.getName(), checkWX("oWX_stub_openid_0004").getComponent().getClassName());
        assertEquals("13800000004", storedMobile());
    }

    @Test
    public void bindWeChatRefusals() throws Exception {
        BindWXActivity a = start(BindWXActivity.class, new Intent().putExtra("openid", "oWX_new")
                .putExtra("photo", "").putExtra("nickname", ""));
        // The screen itself checks the mobile and then the code; a wrong code and a missing invite
        // code are refused only after a server answer, hence the waits below.
        assertEquals(Arrays.asList("请输入手机号码", "请输入验证码"), refusals(a, R.id.btn_regist,
                new int[]{R.id.et_name}, "13900000008"));
        type(a, R.id.et_codes, "000000");
        click(a, R.id.btn_regist);
        waitFor(() -> "验证码错误".equals(toast()));
        type(a, R.id.et_codes, sms(a, "13900000008"));
        click(a, R.id.btn_regist);
        waitFor(() -> "新用户请输入正确的邀请码".equals(toast()));
        // None of the refusals creates a user.
        assertNull(StubServer.get().user("13900000008"));
    }

    @Test
    public void logoutClearsStorageAndShowsLoggedOutView() throws Exception {
        AppTestRunner.login("13800000002");
        MainActivity main = start(MainActivity.class, new Intent());
        // Home shows the message dot once its logged-in request is answered, which gives a
        // baseline for the check after logout.
        waitFor(() -> main.findViewById(R.id.iv_message).isShown());
        click(main, R.id.radio_my);
        // The My tab shows this seeded user's invite code, SV0002.
        waitFor(() -> AppTestRunner.texts(main.findViewById(R.id.framelayout)).toString().contains("SV0002"));
        click(main, R.id.btn_setting);
        SettingActivity settings = start(SettingActivity.class, next());
        click(settings, R.id.tv_exit);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout reopens login with isexit "1", so a login from there starts main.
        assertEquals("1", login.getStringExtra("isexit"));
        // Logout removes the stored user, empties the auth token and finishes main.
        assertFalse(SPUtils.contains(settings, "userinfo"));
        assertEquals("", SPUtils.get(settings, "app_info", "auth", ""));
        assertTrue(main.isFinishing());

        MainActivity again = start(MainActivity.class, new Intent());
        click(again, R.id.radio_my);
        // contains on the list needs an exact text, while the SV0002 check below searches the
        // joined string of all texts.
        waitFor(() -> AppTestRunner.texts(again.findViewById(R.id.framelayout)).contains("登录/注册"));
        assertFalse(AppTestRunner.texts(again.findViewById(R.id.framelayout)).toString().contains("SV0002"));
        // requests carry no token any more: Home's message dot stays off
        click(again, R.id.radio_home);
        // The dot can only be checked as staying hidden, so the looper runs for a fixed half
        // second to let Home's answer arrive instead of waiting on a condition.
        AppTestRunner.idleFor(500);
        assertFalse(again.findViewById(R.id.iv_message).isShown());
    }
}
