/*
 * Lets the user submit an order number. The submit handler rejects an empty field, keeps at most
 * the last six characters and posts them to the server while a loading dialog is shown. On result
 * code 1 the server's msg is toasted and the screen closes with RESULT_OK. On any other code only
 * the msg is toasted and the screen stays open. The back button closes with the custom code 101,
 * so the caller can tell leaving apart from a completed bind.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class BindTaobaoActivity extends BaseActivity implements View.OnClickListener{
    private Button bt_back;
    private EditText et_zfb;
    private Button btn_submit;
    private String orderNumber;
    private RelativeLayout rl_title;
    private Dialog mLoadingDialog;
    /**
     * Result code returned when leaving by the back button, kept distinct from RESULT_OK, which
     * marks a successful update.
     */
    private int RESULT_CODE = 101;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_taobao);
        initViews();
        initListenes();
    }
    
    private void initViews(){
        et_zfb = findViewById(R.id.et_zfb);
        btn_submit = findViewById(R.id.btn_submit);
        bt_back = findViewById(R.id.bt_back);
        rl_title = findViewById(R.id.rl_title);

        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
    }
    
    private void initListenes(){
        btn_submit.setOnClickListener(this);
        bt_back.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
                Intent intent = new Intent();
                this.setResult(RESULT_CODE,intent);
                finish();
                break;
            case R.id.btn_submit:
                // Only a null or zero-length field is rejected, so whitespace passes. Math.max
                // keeps short input whole: "1234567890" starts at index 4 and sends "567890",
                // while "123" starts at 0 and sends "123".
                orderNumber = et_zfb.getText().toString();
                if(TextUtils.isEmpty(orderNumber)){
                    NToast.shortToast(this, "请输入淘宝订单号");
                    return;
                }
                // only the last 6 characters of the order number are sent
                updateUserOrderLastNumber(orderNumber.substring(Math.max(0, orderNumber.length()-6),orderNumber.length()));
                break;
        }
    }
    
    
    private void updateUserOrderLastNumber(String orderno){
        // The dialog is created before the request and closed in both callbacks, so each response
        // path dismisses it.
        mLoadingDialog= LoadingDialogUtils.createLoadingDialog(BindTaobaoActivity.this, "加载中...");
        Map<String, String> mParams = new HashMap();
        mParams.put("order_last_6",orderno);
        HttpHelper.postRequest(this, "https://app-api.example:10088/duoduo/app/User/updateUserOrderLastNumber", mParams, new HttpHelper.SetOnRequestResultListenes() {

            @Override
            public void success(String message,int id,int resultCode) {
                LogUtil.v("updateUserOrderLastNumber",message);

                LoadingDialogUtils.closeDialog(mLoadingDialog);
                // Result code 1 counts as success. If the body cannot be parsed as JSON with a msg
                // field, no toast is shown and the screen stays open.
                if(1 == resultCode){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        NToast.shortToast(BindTaobaoActivity.this, jsonObject.getString("msg"));
                        Intent intent = new Intent();
                        // RESULT_OK tells the caller the update went through, and finish() then
                        // delivers that result.
                        BindTaobaoActivity.this.setResult(RESULT_OK,intent);
                        finish();
                    } catch (Exception e) {
                    }
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        NToast.shortToast(BindTaobaoActivity.this, jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // A transport failure only removes the dialog. No message is shown and the user
                // can submit again.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }
    
}
