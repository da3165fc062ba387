/*
 * Lets the user edit and submit a nickname. A confirm tap rejects empty input with a toast;
 * otherwise updatenickname shows a loading dialog and posts the text. The activity finishes only
 * when the server answers with result code 1.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 昵称修改页面
 */
public class NicknameActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_back;// 返回键
    private RelativeLayout rl_title;
    private Button btn_clearname, btn_sure;
    private EditText et_name;
    private Dialog mLoadingDialog;
    /**
     * Holds the text read on the last confirm tap; updatenickname sends this value, not the
     * field's current content.
     */
    private String nickString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initViews();
        initListenes();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);// 沉浸式状态栏
        StatusBarUtil.setPaddingSmart(this, rl_title);

        btn_clearname = (Button) findViewById(R.id.btn_clearname);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_sure = (Button) findViewById(R.id.btn_sure);
    }

    private void initListenes() {
        bt_back.setOnClickListener(this);
        btn_clearname.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:// 返回键
                finish();
                break;
            case R.id.btn_clearname:// 清除
                et_name.setText("");
                break;
            case R.id.btn_sure:// 完成
                nickString = et_name.getText().toString();
                // TextUtils.isEmpty only rejects null or zero-length text, so a name made of
                // spaces is still sent.
                if (TextUtils.isEmpty(nickString)) {
                    NToast.shortToast(this, "请输入昵称");
                } else {
                    updatenickname();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存昵称
     */
    private void updatenickname() {
        // 加载动画
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        // The dialog is kept in mLoadingDialog so either callback can close it.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("nickname", nickString);
        HttpHelper.postRequest(this, "https://server.example:10088/duoduo/app/User/updatenickname", mParams, new HttpHelper.SetOnRequestResultListenes() {

            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("修改用户昵称", response);
                // On any other code the dialog closes and the user stays on the screen with the
                // entered text, with no message shown.
                if (1 == resultCode) {
                    NToast.shortToast(NicknameActivity.this, "修改成功");
                    finish();
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // A network failure closes the dialog without a toast, leaving the input in place
                // for another try.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

}
