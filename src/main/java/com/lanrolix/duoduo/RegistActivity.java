/*
 * Registration screen that collects a phone number, an SMS verification code, a password typed
 * twice and an invitation code, then posts them to the register endpoint. The invitation code can
 * be typed or filled in from a scanned QR code whose text starts with "MMJ". The verification-code
 * button starts a 60-second MyCountDownTimer that disables the button while the code request runs.
 * A successful registration writes the returned role id, token, invite code, user object and phone
 * number into the "app_info" preferences, then clears the activity stack and opens MainActivity.
 */
package com.lanrolix.duoduo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.bean.UserInfo;
import com.lanrolix.duoduo.utils.AppManager;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name, et_codes, et_pwd, et_pwds,et_code;//手机号,验证码,密码，确认密码,邀请码
    private Button btn_codes, btn_erweima, btn_regist,bt_back;//验证码，二维码，注册，返回
    private ImageView iv_name_icon, iv_codes_icon, iv_pwd_icon, iv_pwds_icon,iv_code_icon;//手机号,验证码ICON,密码,确认密码,邀请码
    private CheckBox cb_pwd, cb_pwds,cb_agreement;//密码，确认密码，协议
    private TextView tv_agreement;//用户协议
    /**
     * Mirrors the agreement checkbox through its listener; registration is only sent while this is
     * true.
     */
    private Boolean isAgreement=false;//是否遵守协议
    private MyCountDownTimer myCountDownTimer; //计时器
    private Context context;
    /**
     * Device model taken from Build.MODEL in initViews and sent as phone_mark with the register
     * request.
     */
    private String phone_mark;//手机型号
    /**
     * Both request paths assign and close this one reference, so any callback closes whichever
     * dialog was created last.
     */
    private Dialog mLoadingDialog;//加载中
    /**
     * Filled from the inputs at click time; phoneString is read again in the register callback and
     * saved as the user name.
     */
    private String phoneString,codeString,passwordString,surepasswordString;//手机号,验证码,密码，确认密码

    /**
     * Request code passed to requestPermissions when camera access is missing before scanning.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1000;
    private RelativeLayout rl_title;

    /**
     * 邀请码
     */
    private String InvitationCodeString = "";
    //扫码返回
    private int REQUEST_CODE_SCAN = 111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before listeners are attached, since initListenes dereferences the
        // fields initViews fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initViews();
        initListenes();
        // Assigned after the listeners are registered; clicks are dispatched on the main thread
        // after onCreate returns, so every handler sees it set.
        context = this;
        // The timer must exist before the code button can be tapped, because that click calls
        // start() on it.
        initTimer();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        phone_mark= Build.MODEL;
        et_name = (EditText) findViewById(R.id.et_name);
        et_codes = (EditText) findViewById(R.id.et_codes);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwds = (EditText) findViewById(R.id.et_pwds);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_codes = (Button) findViewById(R.id.btn_codes);
        btn_erweima = (Button) findViewById(R.id.btn_erweima);
        btn_regist = (Button) findViewById(R.id.btn_regist);

        iv_name_icon = (ImageView) findViewById(R.id.iv_name_icon);
        iv_codes_icon = (ImageView) findViewById(R.id.iv_codes_icon);
        iv_pwd_icon = (ImageView) findViewById(R.id.iv_pwd_icon);
        iv_pwds_icon = (ImageView) findViewById(R.id.iv_pwds_icon);
        iv_code_icon = (ImageView) findViewById(R.id.iv_code_icon);

        cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
        cb_pwds = (CheckBox) findViewById(R.id.cb_pwds);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        bt_back = (Button) findViewById(R.id.bt_back);
        cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
        rl_title=(RelativeLayout) findViewById(R.id.rl_title);
        // Makes the status bar immersive, then pads the title bar so it is not drawn under the
        // status bar.
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
    }

    /**
     * 监听
     */
    private void initListenes() {
        btn_codes.setOnClickListener(this);
        btn_erweima.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        //密码隐藏显示
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked switches back to the masked
                // password variation.
                if (b) {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                }
            }
        });
        //密码隐藏显示
        cb_pwds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    et_pwds.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_pwds.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                }
            }
        });
        // Keeps isAgreement in step with the box, so the register branch reads the flag instead of
        // querying the view.
        cb_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isAgreement=true;
                } else {
                    isAgreement=false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back, code, scan, register and agreement views, dispatching on
        // the view id.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_codes:
                phoneString = et_name.getText().toString();
                // The timer starts before the request and whatever its outcome, so the button is
                // blocked for 60 seconds even if sending fails.
                if (TextUtils.isEmpty(phoneString)) {
                    NToast.shortToast(context, "请输入手机号");
                } else {
                    //开始计时
                    myCountDownTimer.start();
                    //开始请求验证码
                    mLoadingDialog=LoadingDialogUtils.createLoadingDialog(this, "加载中...");
                    getCodeReqeust(phoneString);
                }
                break;
            case R.id.btn_erweima: {
                // When camera permission is not yet held, this tap only requests it; the scanner
                // is launched from the else branch when the permission is already granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            TAKE_PHOTO_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(RegistActivity.this, CaptureActivity.class);
                    //扫码配置：提示音、震动
                    ZxingConfig config = new ZxingConfig();
                    config.setPlayBeep(true);
                    config.setShake(true);
                    // The scanner reads its beep and vibration settings from this extra key.
                    intent.putExtra("zxingConfig", config);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;
            }
            case R.id.btn_regist:
                //注册
                phoneString = et_name.getText().toString();
                // All five inputs are re-read on every tap, so the values sent always match what
                // is on screen.
                codeString = et_codes.getText().toString();
                passwordString = et_pwd.getText().toString();
                surepasswordString = et_pwds.getText().toString();
                InvitationCodeString = et_code.getText().toString();
                // The first failing check wins: emptiness is checked field by field, then password
                // equality, then the agreement. Example: with every field filled, differing
                // passwords and the box unchecked, only the mismatch toast appears.
                if (TextUtils.isEmpty(phoneString)) {
                    NToast.shortToast(context, "请输入手机号码");
                }
                else if (TextUtils.isEmpty(codeString)) {
                    NToast.shortToast(context, "请输入验证码");
                }
                else if (TextUtils.isEmpty(passwordString)) {
                    NToast.shortToast(context, "请输入密码");
                }
                else if (TextUtils.isEmpty(surepasswordString)) {
                    NToast.shortToast(context, "请再次输入密码");
                }
                else if (TextUtils.isEmpty(InvitationCodeString)) {
                    NToast.shortToast(context, "请输入邀请码");
                }
                else if (passwordString.equals(surepasswordString)) {
                    if (isAgreement) {
                        mLoadingDialog=LoadingDialogUtils.createLoadingDialog(this, "加载中...");
                        // The confirmation text is sent as the password; it equals passwordString
                        // here because this branch requires them to match.
                        Register(phoneString, codeString, surepasswordString, InvitationCodeString);
                    } else {
                        NToast.shortToast(context, "请同意用户使用协议");
                    }

                }
                else {
                    NToast.shortToast(context, "两次输入的密码不一致,请重新输入");
                }
                break;
            case R.id.tv_agreement:
                // Opens the agreement screen with a title and the page address it should load.
                Intent mIntent = new Intent(this, AgreementActivity.class);
                mIntent.putExtra("isTitle", "喵喵用户协议");
                mIntent.putExtra("xieyiUrl", "https://app-server.example:10088/duoduo/app/frontPage/getRegisterProtocal");
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     *
     * @param mobile
     * @param code
     * @param passwd
     * @param recommend_code
     */
    private void Register(final String mobile, String code, String passwd, String recommend_code) {
        // Form fields posted to the register endpoint, including the device model captured in
        // initViews.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobile", mobile);
        mParams.put("code", code);
        mParams.put("passwd", passwd);
        mParams.put("recommend_code", recommend_code);
        mParams.put("phone_mark", phone_mark);
        HttpHelper.postRequest(this, "https://app-server.example:10088/duoduo/app/User/register", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                //响应含登录令牌，只记录结果码
                Log.v("注册", String.valueOf(resultCode));
                // Result code 1 is success, 0 shows the server's msg, and any other code only
                // closes the dialog.
                if (1 == resultCode) {
                    try {
                        // The "data" member is read as a string and parsed again; the role id
                        // comes from its nested "role" object.
                        String data = new JSONObject(response).getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject roleObject = new JSONObject(jsonObject.getString("role"));
                        // Any exception from parsing or storing in this block falls through to the
                        // single failure toast, and the activity stays open.
                        SPUtils.put(RegistActivity.this, "app_info", "role", roleObject.getString("id"));
                        UserInfo userinfo= JsonUtils.jsonToObject(data, UserInfo.class);
                        // The token is stored under "auth" in "app_info", the same key read back
                        // into MyApplication.auth below.
                        saveLogCookie("auth", userinfo.token);
                        SPUtils.saveObject(RegistActivity.this, "userinfo", userinfo);
                        saveLogCookie("inviteCode", userinfo.inviteCode);
                        SPUtils.put(RegistActivity.this, "app_info", "user_name", phoneString);
                        // Re-reads the just-saved token from preferences, so MyApplication.auth
                        // holds the stored value and not the parsed object's field.
                        MyApplication.auth = (String) SPUtils.get(RegistActivity.this, "app_info", "auth", "");
                        NToast.shortToast(context, "注册成功");
                        // Clears every tracked activity before opening MainActivity, so back does
                        // not return to registration or login.
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(RegistActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        NToast.shortToast(context, "注册失败");
                    }
                } else if (resultCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(context, jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
                // Runs for every result code, including after finish() in the success branch.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
            @Override
            public void fail(Call call, Exception e, int id) {
                // Network or transport errors only close the dialog; the user sees no message.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    private void getCodeReqeust(String mobile) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobile", mobile);
        // Sent as a GET with the phone number as the only parameter.
        HttpHelper.getRequest(this, "https://app-server.example:10088/duoduo/app/User/sendmessage", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("验证码", response);
                // Only result code 1 surfaces the server's msg; other codes close the dialog
                // without a toast.
                if (1 == resultCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(context, jsonObject.getString("msg"));
                    } catch (Exception e) {}
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    /**
     * 倒计时
     */
    private void initTimer() {
        // 60000 ms total with a tick every 1000 ms, giving about sixty ticks before onFinish.
        myCountDownTimer = new MyCountDownTimer(60000, 1000);
    }

    /**
     * Inner class so its callbacks can reach btn_codes directly.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long l) {
            // Each tick disables and dims the button and shows whole seconds left; for example l =
            // 45300 gives 45300 / 1000 = 45, shown as "45s后重发送".
            btn_codes.setEnabled(false);
            btn_codes.setAlpha((float) 0.6);
            btn_codes.setText(l / 1000 + "s后重发送");
        }

        @Override
        public void onFinish() {
            // Restores the label, full opacity and clickability once the countdown ends.
            btn_codes.setText("重新获取");
            btn_codes.setAlpha(1);
            btn_codes.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending ticks so the timer stops updating the button of a destroyed activity.
        myCountDownTimer.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //处理扫描结果（在界面上显示）
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // A null result intent is ignored without any message.
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // Only text starting with "MMJ" is accepted; the first three characters are
                // dropped, so "MMJ8K2" fills the invitation field with "8K2".
                if (content != null && content.startsWith("MMJ")) {
                    et_code.setText(content.substring(3));
                } else {
                    NToast.shortToast(context, "不是正确的邀请码");
                }
            }
        }
    }

    /**
     * Stores a string in the "app_info" preferences; used for the token and invite code after
     * registration.
     */
    private void saveLogCookie(String key, String value) {
        SPUtils.put(this, "app_info", key, value);
    }

}
