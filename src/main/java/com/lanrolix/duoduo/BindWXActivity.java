/*
 * Signs a user in by linking an account, given by openid, photo and nickname Intent extras, to a
 * phone number. The user requests a verification code, which starts a 60-second countdown on the
 * code button. The user then enters the code and an optional invitation code, typed by hand or
 * scanned from a QR code whose content starts with MMJ, and submits. bindWX posts these together
 * with the device model. On success it stores the role, auth token, invite code and user object in
 * preferences, refreshes MyApplication.auth, finishes every activity through AppManager and opens
 * MainActivity.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class BindWXActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned in onCreate before any click can arrive, so click handlers and network callbacks
     * can use it for toasts.
     */
    private Context context;
    private EditText et_name;
    private EditText et_codes;
    private EditText et_code;
    private Button btn_back;
    private Button btn_codes;
    private Button btn_erweima;
    private Button btn_regist;
    private String phoneString;
    private String codeString;
    private MyCountDownTimer myCountDownTimer;
    private RelativeLayout rl_title;
    private String InvitationCodeString;
    /**
     * Request code for the scanner activity, matched in onActivityResult.
     */
    private int REQUEST_CODE_SCAN = 111;
    private static final int TAKE_PHOTO_REQUEST_CODE = 1000;
    private Dialog mLoadingDialog;

    /**
     * These defaults are overwritten in initViews from Intent extras, and become null when the
     * launching Intent did not supply them.
     */
    private String openid = "";
    private String photo = "";
    private String nickname = "";
    /**
     * Holds Build.MODEL, which is sent as phone_mark with the bind request.
     */
    private String phone_mark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx);
        initViews();
        initListenes();
        context = this;
        // The timer must exist before the code button can be tapped, because onClick calls start()
        // on it directly.
        initTimer();
    }

    private void initViews(){
        openid = getIntent().getStringExtra("openid");
        photo = getIntent().getStringExtra("photo");
        nickname = getIntent().getStringExtra("nickname");
        phone_mark = Build.MODEL;
        et_name = findViewById(R.id.et_name);
        et_codes = findViewById(R.id.et_codes);
        et_code = findViewById(R.id.et_code);
        btn_back = findViewById(R.id.btn_back);
        btn_codes = findViewById(R.id.btn_codes);
        btn_erweima = findViewById(R.id.btn_erweima);
        btn_regist = findViewById(R.id.btn_regist);
        rl_title = findViewById(R.id.rl_title);

        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
    }

    private void initListenes(){
        btn_codes.setOnClickListener(this);
        btn_erweima.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_codes:
                phoneString = et_name.getText().toString();
                if(TextUtils.isEmpty(phoneString)){
                    NToast.shortToast(context, "请输入手机号");
                    return;
                }
                // The countdown starts before the request is sent, so the button stays disabled
                // for the full 60 s even if the request fails.
                myCountDownTimer.start();
                // The dialog is opened here and not in getCodeReqeust. Both callbacks there close
                // it.
                mLoadingDialog= LoadingDialogUtils.createLoadingDialog(BindWXActivity.this, "加载中...");
                getCodeReqeust(phoneString);
                break;
            case R.id.btn_erweima:
                // Without CAMERA permission, this tap only requests it. The scanner opens on a
                // later tap once the permission is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.
                            CAMERA},TAKE_PHOTO_REQUEST_CODE);
                }else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    // Scanner options: beep and shake when a code is read. The config travels as
                    // the zxingConfig extra.
                    ZxingConfig config = new ZxingConfig();
                    config.setPlayBeep(true);
                    config.setShake(true);
                    intent.putExtra("zxingConfig", config);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
                break;
            case R.id.btn_regist:
                phoneString = et_name.getText().toString();
                codeString = et_codes.getText().toString();
                InvitationCodeString = et_code.getText().toString();
                // Only the phone and the code are required. An empty invitation field is still
                // sent, as an empty recommend_code.
                if(TextUtils.isEmpty(phoneString)){
                    NToast.shortToast(context, "请输入手机号码");
                    return;
                }
                if(TextUtils.isEmpty(codeString)){
                    NToast.shortToast(context, "请输入验证码");
                    return;
                }
                
                
                mLoadingDialog= LoadingDialogUtils.createLoadingDialog(BindWXActivity.this, "加载中...");
                bindWX(phoneString, codeString, InvitationCodeString);
                break;
        }
    }

    /**
     * Sends the form values together with the openid, photo, nickname and phone_mark captured in
     * initViews.
     */
    private void bindWX(String mobile, String code, String recommend_code){
        Map<String, String> mParams = new HashMap();
        mParams.put("mobile", mobile);
        mParams.put("code", code);
        mParams.put("recommend_code", recommend_code);
        mParams.put("openid", openid);
        mParams.put("photo", photo);
        mParams.put("nickname", nickname);
        mParams.put("phone_mark", phone_mark);

        HttpHelper.postRequest(this, "https://app-api.example:10088/duoduo/app/User/bindWX", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String message,int id,int resultCode) {
                Log.v("微信绑定", message);

                // On success, data holds the user object. Its role.id is stored separately as role
                // in app_info before data is mapped to UserInfo.
                if (1 == resultCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String data = jsonObject.getString("data");

                        JSONObject dataObject = new JSONObject(data);
                        JSONObject role = new JSONObject(dataObject.getString("role"));
                        SPUtils.put(BindWXActivity.this, "app_info", "role", role.getString("id"));
                        UserInfo userinfo = JsonUtils.jsonToObject(data, UserInfo.class);
                        //登录成功保存数据
                        saveLogCookie("auth", userinfo.token);
                        SPUtils.saveObject(BindWXActivity.this, "userinfo", userinfo);
                        saveLogCookie("inviteCode", userinfo.inviteCode);

                        // Re-reads auth from the app_info file that saveLogCookie has just
                        // written, so the in-memory token matches the saved one.
                        MyApplication.auth = (String) SPUtils.get(context, "app_info", "auth", "");

                        NToast.shortToast(context, "登录成功");
                        // Every open activity is finished before MainActivity starts, so pressing
                        // back from MainActivity does not return to this flow.
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(BindWXActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        // Any parse failure, such as a missing data or role field, is reported as
                        // a failed login, and the user stays on this screen.
                        NToast.shortToast(context, "登录失败");
                    }
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String msg = jsonObject.getString("msg");
                        NToast.shortToast(context, msg);
                    } catch (Exception e) {
                    }
                }

                // Reached on both branches, so the dialog closes after any server response. fail
                // closes it as well.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
            
        });
    }


    /**
     * Stores each login value under the given key in the app_info preference file.
     */
    private void saveLogCookie(String key, String value) {
        SPUtils.put(this, "app_info", key, value);
    }


    private void getCodeReqeust(String mobile){

        Map<String, String> mParams = new HashMap();
        mParams.put("mobile", mobile);
        HttpHelper.getRequest(this, "https://app-api.example:10088/duoduo/app/User/sendmessage", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String message,int id,int resultCode) {
                Log.v("验证码", message);
                // The server msg is shown only for code 1. Other codes just close the dialog, and
                // the countdown keeps running either way.
                if(1==resultCode){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        NToast.shortToast(context, jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(okhttp3.Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }



    private void initTimer() {
        // Runs 60 000 ms in total and ticks every 1000 ms.
        myCountDownTimer = new MyCountDownTimer(60 * 1000, 1000);
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_codes.setEnabled(false);
            btn_codes.setAlpha(0.6f);
            // Integer division shows whole seconds left. For example, 42 700 ms left shows
            // "42s后重发送".
            btn_codes.setText(millisUntilFinished / 1000 + "s后重发送");
        }

        @Override
        public void onFinish() {
            // Re-enables the button at full opacity so a new code can be requested.
            btn_codes.setText("重新获取");
            btn_codes.setAlpha(1);
            btn_codes.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating btn_codes after the activity
        // is destroyed.
        myCountDownTimer.cancel();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                // Valid invitation content must begin with MMJ, and the prefix is stripped, so
                // "MMJ12345" fills in "12345". Null or any other content shows an error toast.
                if(content != null && content.startsWith("MMJ")){
                    et_code.setText(content.substring(3));
                }else{
                    NToast.shortToast(context, "不是正确的邀请码");
                }
            }
        }
    }
}
