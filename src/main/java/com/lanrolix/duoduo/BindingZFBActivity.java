/*
 * Binds a zfb account, made up of a real name and an account string, to the current user once a
 * verification code is entered. The screen shows userinfo.mobile in masked form. The code button
 * sends a code request for that same number and starts a 60-second countdown. Submit checks all
 * three fields and then calls bindUserZFB. On success it stores status "1" in app_info and returns
 * RESULT_OK; back returns the custom code 101 instead.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class BindingZFBActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_name;
    private EditText et_zfb;
    private EditText et_code;
    private Button btn_submit;
    private Button bt_back;
    private RelativeLayout rl_title;
    private Button btn_code;
    private TextView tv_phone;
    private MyCountDownTimer myCountDownTimer;
    private String nameString;
    private String zfbString;
    private String codeString;
    private Dialog mLoadingDialog;
    /**
     * Returned when leaving by the back button, so the caller can tell it apart from RESULT_OK
     * after a successful bind.
     */
    private int RESULT_CODE = 101;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_zfb);
        initViews();
        initListenes();
        initTimer();
    }
    
    private void initViews(){
        et_name = findViewById(R.id.et_name);
        et_zfb = findViewById(R.id.et_zfb);
        et_code = findViewById(R.id.et_code);
        btn_submit = findViewById(R.id.btn_submit);
        bt_back = findViewById(R.id.bt_back);
        btn_code = findViewById(R.id.btn_code);
        rl_title = findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        tv_phone = findViewById(R.id.tv_phone);
        // Masks the middle of the number: "13812345678" shows as "138****5678". substring(7)
        // requires the number to have at least seven characters.
        tv_phone.setText(userinfo.mobile.substring(0,3)+"****"+userinfo.mobile.substring(7,userinfo.mobile.length()));
    }

    private void initListenes(){
        btn_submit.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        btn_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
                Intent intent = new Intent();
                this.setResult(RESULT_CODE,intent);
                finish();
                break;
            case R.id.btn_code:
                // The user types nothing for this step, because the code goes to the stored
                // number. The countdown starts before the request, whatever its outcome.
                myCountDownTimer.start();
                getCodeReqeust(userinfo.mobile);
                break;
            case R.id.btn_submit:
                nameString = et_name.getText().toString();
                zfbString = et_zfb.getText().toString();
                codeString = et_code.getText().toString();
                
                // Fields are checked in screen order, so only the first empty one is reported.
                if(TextUtils.isEmpty(nameString)){
                    NToast.shortToast(this, "请输入支付宝认证的真实姓名");
                    return;
                }
                if(TextUtils.isEmpty(zfbString)){
                    NToast.shortToast(this, "请输入支付宝账号");
                    return;
                }
                if(TextUtils.isEmpty(codeString)){
                    NToast.shortToast(this, "请输入验证码");
                    return;
                }
                
                // bindUserZFB takes no arguments and reads the three fields assigned above, so
                // they must be set before it is called.
                bindUserZFB();
                break;
        }
    }



    private void getCodeReqeust(String mobile){
        // Opens its own loading dialog, which both callbacks close.
        mLoadingDialog= LoadingDialogUtils.createLoadingDialog(BindingZFBActivity.this, "加载中...");
        Map<String, String> mParams = new HashMap();
        mParams.put("mobile", mobile);
        HttpHelper.getRequest(this, "https://app-api.example:10088/duoduo/app/User/sendmessage", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String message,int id,int resultCode) {
                Log.v("验证码", message);
                // The server msg is toasted only for code 1. Other codes close the dialog
                // silently.
                if(1==resultCode){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        NToast.shortToast(BindingZFBActivity.this, jsonObject.getString("msg"));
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
            btn_code.setEnabled(false);
            btn_code.setAlpha(0.6f);
            // Integer division shows whole seconds left. For example, 59 999 ms left shows
            // "59s后重发送".
            btn_code.setText(millisUntilFinished / 1000 + "s后重发送");
        }

        @Override
        public void onFinish() {
            // Restores the button so the user can ask for a new code.
            btn_code.setText("重新获取");
            btn_code.setAlpha(1);
            btn_code.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from updating btn_code after the activity is destroyed.
        myCountDownTimer.cancel();
    }



    /**
     * Sends the name, account and code as name, zfb_num and code. The response body is only
     * logged, and the outcome depends on resultCode alone.
     */
    private void bindUserZFB(){
        mLoadingDialog= LoadingDialogUtils.createLoadingDialog(BindingZFBActivity.this, "加载中...");

        Map<String, String> mParams = new HashMap();
        mParams.put("zfb_num",zfbString);
        mParams.put("name",nameString);
        mParams.put("code",codeString);
        HttpHelper.postRequest(this, "https://app-api.example:10088/duoduo/app/User/bindUserZFB", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String message,int id,int resultCode) {
                Log.v("绑定用户的支付宝账户", message);

                if (1 == resultCode) {
                    try {

                        NToast.shortToast(BindingZFBActivity.this, "支付宝绑定成功");
                        // Records the bound state locally as status "1" in app_info before the
                        // screen returns RESULT_OK.
                        SPUtils.put(BindingZFBActivity.this, "app_info", "status", "1");
                        Intent intent = new Intent();
                        BindingZFBActivity.this.setResult(RESULT_OK,intent);
                        finish();
                    } catch (Exception e) {
                    }
                }else{
                    // Every code other than 1 shows the same fixed failure text, and the server's
                    // msg is not shown.
                    NToast.shortToast(BindingZFBActivity.this, "支付宝绑定失败");

                }

                // This still runs after finish(), because finish only schedules the close, so the
                // dialog is dismissed on both branches.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                // Unlike a failed code request, a transport failure here also shows the failure
                // toast.
                NToast.shortToast(BindingZFBActivity.this, "支付宝绑定失败");
            }
        });
    }
    
}
