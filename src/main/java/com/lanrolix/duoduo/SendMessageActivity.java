/*
 * Screen for composing a notification with a title and body and sending it to one or more
 * recipient groups picked with three checkboxes. Each checkbox adds its code ("2", "3" or "4") to
 * a shared list when checked and removes it when unchecked. The send button validates title, body
 * and at least one selection, joins the list with StringUtils.listToString into recieveType, and
 * posts all three fields to the message endpoint. A success response shows the server message and
 * closes the screen.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.utils.StringUtils;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 发送消息通知
 */
public class SendMessageActivity extends BaseActivity {
    private Button bt_back;
    private TextView tv_send;
    private EditText et_title, et_message;//标题,消息
    private RelativeLayout rl_title;
    /**
     * Each box maps to a fixed recipient code: cb_yuyingshang to "2", cb_chaoji to "3", cb_duoduo
     * to "4".
     */
    private CheckBox cb_yuyingshang, cb_chaoji, cb_duoduo;//接收方可选框
    /**
     * Read from the inputs and the list at send time, then used by addMessageByYYS to build the
     * request.
     */
    private String titleString, messaheString, recieveType;//标题，消息内容，接收方
    /**
     * Codes are kept in the order the boxes were checked, so that order is what reaches
     * listToString.
     */
    private List<String> stringlist = new ArrayList<>();//可选框存值
    private Dialog mLoadingDialog;//等待中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        initViews();
        initListenes();


    }

    /**
     * 初始化控件
     */
    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);

        et_title = (EditText) findViewById(R.id.et_title);
        et_message = (EditText) findViewById(R.id.et_message);

        tv_send = (TextView) findViewById(R.id.tv_send);

        cb_yuyingshang = (CheckBox) findViewById(R.id.cb_yuyingshang);
        cb_chaoji = (CheckBox) findViewById(R.id.cb_chaoji);
        cb_duoduo = (CheckBox) findViewById(R.id.cb_duoduo);
    }


    /**
     * 监听
     */
    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //运营商状态改变
        cb_yuyingshang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds the code; unchecking removes matching entries from the list.
                if (isChecked == true) {
                    stringlist.add("2");
                } else {
                    // After a removal i is decremented so the element shifted into slot i is
                    // examined on the next pass.
                    for (int i = 0; i < stringlist.size(); i++) {
                        if (stringlist.get(i) == "2") {
                            stringlist.remove(i);
                            i--;
                        }
                    }
                }
            }
        });

        //多多状态改变
        cb_duoduo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Same add/remove pattern as above, for code "4".
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    stringlist.add("4");
                } else {
                    for (int i = 0; i < stringlist.size(); i++) {
                        if (stringlist.get(i) == "4") {
                            stringlist.remove(i);
                            i--;
                        }
                    }
                }
            }
        });
        //超级状态改变
        cb_chaoji.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same add/remove pattern, for code "3".
                if (isChecked == true) {
                    stringlist.add("3");
                } else {
                    for (int i = 0; i < stringlist.size(); i++) {
                        if (stringlist.get(i) == "3") {
                            stringlist.remove(i);
                            i--;
                        }
                    }
                }
            }
        });

        //发送
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleString = et_title.getText().toString();
                messaheString = et_message.getText().toString();
                // Title is checked first, then the body, then that at least one recipient is
                // selected.
                if (TextUtils.isEmpty(titleString)) {
                    NToast.shortToast(SendMessageActivity.this, "请输入标题");
                } else if (TextUtils.isEmpty(messaheString)) {
                    NToast.shortToast(SendMessageActivity.this, "请输入发送内容");
                } else {
                    // An empty list means no box is checked, so nothing is sent.
                    if (stringlist.size() > 0) {
                        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(SendMessageActivity.this, "加载中...");
                        // The list is joined into the single recieveType string at send time,
                        // after all checkbox changes have been applied.
                        recieveType = StringUtils.listToString(stringlist);
                        addMessageByYYS();
                    } else {
                        NToast.shortToast(SendMessageActivity.this, "请选择发送的对象");
                    }
                }
            }
        });
    }

    /**
     * 发送消息
     */
    private void addMessageByYYS() {
        // Posts recipient codes, title and body as form fields.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("recieveType", recieveType);//接收方
        mParams.put("title", titleString);//标题
        mParams.put("content", messaheString);//内容
        HttpHelper.postRequest(this, "https://app-server.example:10088/duoduo/app/Message/addMessageByYYS", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("addMessageByYYS", response);
                // Only result code 1 shows the msg and closes the screen; other codes keep the
                // form open.
                if (1 == resultCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(SendMessageActivity.this,  jsonObject.getString("msg"));
                        // finish() runs inside the try, so a missing "msg" field skips both the
                        // toast and the close.
                        finish();
                    }catch (Exception e){}
                }
                // Runs after every success callback, including after finish().
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
            @Override
            public void fail(Call call, Exception e, int id) {
                // Failures only close the dialog; the form stays as typed for another attempt.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }
}
