/*
 * A screen for resetting a password: the user enters a phone number, requests an SMS code, types
 * the code and a new password twice, then submits. The send button and the submit button each take
 * input from the EditText fields into the String fields and call one HTTP helper method. The two
 * request callbacks share one loading dialog field and close it when they finish. A 60-second
 * countdown locks the send button after each code request, and it is cancelled when the screen is
 * destroyed.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_name;
    /**
     * 请输入验证码
     */
    private EditText et_codes;
    /**
     * 请输入密码
     */
    private EditText et_pwd;
    /**
     * 再次输入密码
     */
    private EditText et_pwds;
    /**
     * 发送
     */
    private Button btn_codes;
    /**
     * Despite its name, this button submits the password reset, not a registration.
     */
    private Button btn_regist;
    private ImageView iv_name_icon;
    private ImageView iv_codes_icon;
    private ImageView iv_pwd_icon;
    private ImageView iv_pwds_icon;
    private CheckBox cb_pwd;
    private CheckBox cb_pwds;
    private Button bt_back;
    private RelativeLayout rl_title;
    /**
     * The dialog is shared by both requests so the callbacks can close it; starting a second
     * request before the first returns replaces this reference.
     */
    private Dialog mLoadingDialog;
    /**
     * These four fields are filled from the EditText fields at click time, so they hold whatever
     * was read on the last click.
     */
    private String phoneString;
    private String codeString;
    private String passwordString;
    private String surepasswordString;

    /**
     * The timer is created in onCreate, and onClick starts it without a null check, so it must
     * exist before any click.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingpwd);

        // Views are bound first because the listeners and the timer ticks use these fields.
        initViews();
        initListenes();
        initTimer();
    }

    private void initViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_codes = (EditText) findViewById(R.id.et_codes);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwds = (EditText) findViewById(R.id.et_pwds);

        btn_codes = (Button) findViewById(R.id.btn_codes);
        btn_regist = (Button) findViewById(R.id.btn_regist);

        iv_name_icon = (ImageView) findViewById(R.id.iv_name_icon);
        iv_codes_icon = (ImageView) findViewById(R.id.iv_codes_icon);
        iv_pwd_icon = (ImageView) findViewById(R.id.iv_pwd_icon);
        iv_pwds_icon = (ImageView) findViewById(R.id.iv_pwds_icon);
        cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);
        cb_pwds = (CheckBox) findViewById(R.id.cb_pwds);
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // The title bar is padded so it sits below the status bar once the screen is drawn under
        // it.
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
    }

    private void initListenes() {
        btn_codes.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        // Checking the box switches the field's input type between visible and masked password
        // text; cb_pwds below does the same for the confirm field.
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //选中,显示密码
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //隐藏密码
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        cb_pwds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //选中,显示密码
                    et_pwds.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //隐藏密码
                    et_pwds.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_codes:
                // Only emptiness is checked here; the number's format is not validated on the
                // device.
                phoneString = et_name.getText().toString();
                if (TextUtils.isEmpty(phoneString)) {
                    NToast.shortToast(SettingPwdActivity.this, "请输入手机号");
                    return;
                }
                // The countdown starts before the request is sent, so the button stays locked for
                // 60 s whether or not the request succeeds.
                myCountDownTimer.start();
                mLoadingDialog = LoadingDialogUtils.createLoadingDialog(SettingPwdActivity.this, "加载中...");
                getCodeReqeust(phoneString);
                break;

            case R.id.btn_regist:
                phoneString = et_name.getText().toString();
                codeString = et_codes.getText().toString();
                passwordString = et_pwd.getText().toString();
                surepasswordString = et_pwds.getText().toString();
                // The checks run in field order and stop at the first empty field, so only one
                // toast shows at a time.
                if (TextUtils.isEmpty(phoneString)) {
                    NToast.shortToast(SettingPwdActivity.this, "请输入手机号码");
                    return;
                }

                if (TextUtils.isEmpty(codeString)) {
                    NToast.shortToast(SettingPwdActivity.this, "请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(passwordString)) {
                    NToast.shortToast(SettingPwdActivity.this, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(surepasswordString)) {
                    NToast.shortToast(SettingPwdActivity.this, "请再次输入密码");
                    return;
                }
                // The passwords are compared only after all four fields are non-empty; a mismatch
                // shows a toast and sends no request.
                if (passwordString.equals(surepasswordString)) {
                    mLoadingDialog = LoadingDialogUtils.createLoadingDialog(SettingPwdActivity.this, "加载中...");
                    // surepasswordString equals passwordString at this point, so either one could
                    // be sent.
                    forgotpassword(phoneString, codeString, surepasswordString);
                } else {
                    NToast.shortToast(SettingPwdActivity.this, "两次输入的密码不一致,请重新输入");
                }
                break;
        }
    }

    /**
     * 设置密码
     *
     * @param mobile
     * @param code
     * @param passwd
     */
    private void forgotpassword(String mobile, String code, String passwd) {
        // The server gets the same value for passwd and repasswd, because the match was already
        // checked on the device.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("mobile", mobile);
        mParams.put("code", code);
        mParams.put("passwd", passwd);
        mParams.put("repasswd", passwd);
        HttpHelper.postRequest(SettingPwdActivity.this, "https://server.example:10088/duoduo/app/User/forgotpassword", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("设置密码", response);
                // A resultCode of 1 is treated as success: the server's msg is shown and the
                // screen closes.
                if (1 == resultCode) {
                    try {
                        // If the response is not JSON or lacks msg, the exception is swallowed, so
                        // no toast appears and on success the screen also does not finish.
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(SettingPwdActivity.this, jsonObject.getString("msg"));
                        finish();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(SettingPwdActivity.this, jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
                // The dialog is closed on both result branches and in fail, so it never stays open
                // after a reply; fail shows the user no message.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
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
        // The code is requested with a GET that carries only the mobile number.
        HttpHelper.getRequest(SettingPwdActivity.this, "https://server.example:10088/duoduo/app/User/sendmessage", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("验证码", response);
                // Only a success code shows the server's msg; any other code just closes the
                // dialog and the user sees nothing.
                if (1 == resultCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(SettingPwdActivity.this, jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

//region 【倒计时60秒】

    private void initTimer() {
        // 60000 ms in total with a 1000 ms interval gives about 60 ticks, one per second.
        myCountDownTimer = new MyCountDownTimer(60000, 1000);
    }

    /**
     * 继承 CountDownTimer 防范
     * 重写 父类的方法 onTick() 、onFinish()
     */

    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    表示以「 毫秒 」为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture = 1000 表示 1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick()
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示 每 1000 毫秒调用一次 onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled again on every tick, so it stays locked for the whole
            // countdown.
            btn_codes.setEnabled(false);
            btn_codes.setAlpha(0.6f);
            // Integer division drops the remainder: 59500 ms left shows "59s后重发送".
            btn_codes.setText((millisUntilFinished / 1000) + "s后重发送");

        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label, opacity and clickability are all restored, so a
            // new code can be requested.
            btn_codes.setText("重新获取");
            btn_codes.setAlpha(1.0f);
            btn_codes.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the activity is gone.
        myCountDownTimer.cancel();
    }

//endregion 【倒计时60秒】

}
