/*
 * Withdrawal request screen: it shows the account name and number from the "ZFB" and "ZFBRealname"
 * extras and the balance cached under app_info. It checks the typed amount, then posts it. Empty
 * or non-numeric input prompts for an amount, and an amount above userinfo.getMoney() reports
 * insufficient balance. Otherwise getTxAppliction sends zh_type "zfb" with the money and closes
 * the screen on success.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.os.Bundle;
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

public class TixianActivity extends BaseActivity {

    private Button bt_back, btn_sure;
    private RelativeLayout rl_title;
    private TextView tv_name, tv_zfb, tv_money;
    private EditText et_money;
    private String ZFB, ZFBRealname;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        initViews();
        initListenes();

    }

    private void initViews() {
        ZFB = getIntent().getStringExtra("ZFB");
        ZFBRealname = getIntent().getStringExtra("ZFBRealname");
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);

        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);

        btn_sure = (Button) findViewById(R.id.btn_sure);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_zfb = (TextView) findViewById(R.id.tv_zfb);
        tv_money = (TextView) findViewById(R.id.tv_money);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_name.setText(ZFBRealname);
        tv_zfb.setText(ZFB);
        // The displayed balance comes from the cached preference, with "" as the default, while
        // the check in the click handler uses userinfo.getMoney(), so the two can differ.
        tv_money.setText("可用余额:¥" + (String) SPUtils.get(TixianActivity.this, "app_info", "cash_money", ""));
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_money.getText().toString().equals("")) {
                    NToast.shortToast(TixianActivity.this, "请输入提现金额");
                } else {
                    Double amount;
                    try {
                        // Double.valueOf trims surrounding spaces and accepts forms like "1e2"
                        // (100); text that is not a number shows the same prompt as empty input.
                        amount = Double.valueOf(et_money.getText().toString());
                    } catch (NumberFormatException e) {
                        NToast.shortToast(TixianActivity.this, "请输入提现金额");
                        return;
                    }
                    Double balance = Double.valueOf(userinfo.getMoney());
                    // An amount equal to the balance passes, because compareTo returns 0 (for
                    // example, 100 against 100). Double.compareTo ranks NaN above every value, so
                    // typing "NaN" is reported as insufficient balance.
                    if (amount.compareTo(balance) > 0) {
                        NToast.shortToast(TixianActivity.this, "当前余额不足");
                    } else {
                        getTxAppliction();
                    }
                }
            }
        });
    }

    private void getTxAppliction() {
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Map<String, String> mParams = new HashMap<>();
        mParams.put("zh_type", "zfb");
        // Sends the text exactly as typed, not the parsed number, so "12.50" goes to the server
        // unchanged.
        mParams.put("money", et_money.getText().toString());
        HttpHelper.postRequest(this, "https://api.example:10088/duoduo/app/User/getTxAppliction", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("登录用户提交提现申请", response);
                if (1 == resultCode) {
                    try {
                        // The response is only checked to parse as JSON; a parse failure silently
                        // skips the toast and finish, but the dialog below is still closed.
                        new JSONObject(response);
                        NToast.shortToast(TixianActivity.this, "您已成功提交申请");
                        finish();

                    } catch (Exception e) {
                    }
                }

                // 关闭提示框
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // 关闭提示框
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }
}
