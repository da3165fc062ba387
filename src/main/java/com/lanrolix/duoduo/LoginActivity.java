/*
 * Signs the user in either with phone number and password against the app server or through WeChat
 * OAuth, and stores the session in the "app_info" preferences. Password login builds an
 * OkHttpClient with an in-memory cookie jar and posts the form. On code 1 it saves the role id,
 * the token as "auth", the invite code, the user name and the UserInfo object, then refreshes
 * MyApplication.auth. WeChat login is a chain: loginWithWeChat sends an auth request, the result
 * comes back as a type 1 WeiXin event, getAccessToken exchanges the code, getWeiXinUserInfo
 * fetches the profile, and userDetail asks the app server whether that openid is bound. The back
 * button and the back key both return result code 101.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanrolix.duoduo.bean.UserInfo;
import com.lanrolix.duoduo.bean.WeiXin;
import com.lanrolix.duoduo.utils.Api;
import com.lanrolix.duoduo.utils.AppManager;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.NetWorkUtils;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private Button bt_back,btn_login;

    private TextView tv_regist,tv_findpwd;
    private ImageView iv_wx,iv_name_icon,iv_pwd_icon;
    private EditText et_name,et_pwd;
    /**
     * Read from the launching intent. After a password login, "1" opens MainActivity and any other
     * value, null included, returns the result to the caller.
     */
    private String isexit="0";
    private CheckBox cb_pwd;
    private Context context;//上下文

    /**
     * The single result code, used both for back navigation and for a successful password login
     * that returns to the caller.
     */
    private int RESULT_CODE=101;//返回的结果码
    private String phoneString;
    private String passwordString;
    private Dialog mLoadingDialog;//进度条弹窗
    private IWXAPI wxAPI;
    /**
     * openid, photo and nickname are filled by getWeiXinUserInfo, then read by userDetail and
     * passed on to BindWXActivity.
     */
    private String openid = "";
    private String photo = "";
    private String nickname = "";
    /**
     * Rebuilt on every password login, so its cookie store starts empty each time.
     */
    OkHttpClient mOkHttpClient;
    private RelativeLayout rl_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initListenes();
        // Set after the listeners are attached, but they only read it on click, once onCreate has
        // returned.
        context = this;
    }
    private void initViews() {
        EventBus.getDefault().register(this);
        wxAPI = WXAPIFactory.createWXAPI(this, Api.WECHAT_APPID,true);
        wxAPI.registerApp(Api.WECHAT_APPID);
        isexit = getIntent().getStringExtra("isexit");
        et_name = (EditText)findViewById(R.id.et_name);
        et_pwd= (EditText)findViewById(R.id.et_pwd);
        bt_back = (Button)findViewById(R.id.bt_back);
        btn_login = (Button)findViewById(R.id.btn_login);
        iv_wx = (ImageView)findViewById(R.id.iv_wx);
        tv_regist = (TextView)findViewById(R.id.tv_regist);
        tv_findpwd = (TextView)findViewById(R.id.tv_findpwd);
        iv_name_icon = (ImageView)findViewById(R.id.iv_name_icon);
        iv_pwd_icon = (ImageView)findViewById(R.id.iv_pwd_icon);
        cb_pwd = (CheckBox)findViewById(R.id.cb_pwd);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        // Pre-fills both fields from the saved user_name and user_password values.
        readLogInfo();
    }
    //初始化点击监听器
    private void initListenes() {
        bt_back.setOnClickListener(this);
        tv_findpwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_wx.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if(b)
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                else
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                //返回上次页面
                Intent intent = new Intent();
                setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.tv_findpwd:
                Intent mIntent = new Intent(this, SettingPwdActivity.class);
                startActivity(mIntent);
                break;
            case R.id.tv_regist:
                    Intent registIntent = new Intent(this, RegistActivity.class);
                    // Opens registration with an empty invitation code.
                    registIntent.putExtra("InvitationCode","");
                    startActivity(registIntent);
                break;
            case R.id.btn_login:
                phoneString = et_name.getText().toString();
                passwordString = et_pwd.getText().toString();
                // Checks run in order: phone, then password, then network. Only the first failing
                // check shows a toast, and the request is sent only when all pass.
                if (TextUtils.isEmpty(phoneString)) {
                    NToast.shortToast(context, "请输入手机号码");
                } else if (TextUtils.isEmpty(passwordString)) {
                    NToast.shortToast(context, "请输入密码");
                } else //登录操作
                if (NetWorkUtils.isNetworkAvalible(this)) {
                    loginWithPassword();
                } else {
                    NToast.shortToast(this, "网络已断开,请检查网络设置");
                }
                break;
            case R.id.iv_wx:
                loginWithWeChat();
                break;
        }
    }
    public void loginWithWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is just the current time in milliseconds as a string.
        req.state = String.valueOf(System.currentTimeMillis());
        wxAPI.sendReq(req);
    }
    private void loginWithPassword(){

        // The dialog is closed in both callbacks: on failure, and on response once the body has
        // been read.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "登录中...");
        mOkHttpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url, cookies);
                // Every response's cookies are also stored under one fixed base URL.
                // loadForRequest reads only that key, so this client attaches the latest cookies
                // to every request whatever its URL.
                cookieStore.put(HttpUrl.parse("https://app-server.example:10088/duoduo"), cookies);

                for (Cookie cookie : cookies) {
                    LogUtil.v("cookie Name:",cookie.name());
                    LogUtil.v("cookie Path:",cookie.path());
                }
            }
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(HttpUrl.parse("https://app-server.example:10088/duoduo"));
                if (cookies == null) System.out.println("没加载到cookie");
                // Returns an empty list rather than null when nothing has been stored yet.
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        }).build();

        RequestBody formBody = new FormBody.Builder()
                .add("username", phoneString)
                .add("password", passwordString)
                .build();
        Request request = new Request.Builder()
                .addHeader("auth","")
                .url("https://app-server.example:10088/duoduo/login")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks off the main thread, so the JSON handling that shows toasts
        // and starts activities is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                 // The body is read on the callback thread into the responseBody field, which the
                 // posted Runnable then parses.
                 responseBody = response.body().string();
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsobject = new JSONObject(responseBody);
                            // Code 1 is success. "data" is read as a string and parsed again, and
                            // its nested "role" object supplies the role id saved under "role".
                            if(jsobject.getInt("code") == 1){
                                String data = jsobject.getString("data");
                                JSONObject jsonObject = new JSONObject(data);
                                JSONObject roleObject = new JSONObject(jsonObject.getString("role"));
                                SPUtils.put(LoginActivity.this, "app_info", "role", roleObject.getString("id"));

                                UserInfo userinfo = JsonUtils.jsonToObject(data,UserInfo.class);
                                // The token must be saved under "auth" before the read below,
                                // which copies that stored value into MyApplication.auth.
                                saveLogCookie("auth",userinfo.token);
                                SPUtils.put(LoginActivity.this, "app_info", "user_name", phoneString);
                                SPUtils.saveObject(LoginActivity.this,"userinfo",userinfo);
                                saveLogCookie("inviteCode",userinfo.inviteCode);
                                MyApplication.auth = (String) SPUtils.get(LoginActivity.this, "app_info", "auth", "");
                                NToast.shortToast(context,"登录成功");

                                // With isexit "1", MainActivity is started and this screen stays
                                // open; otherwise result 101 is set and the activity finishes.
                                if("1".equals(isexit)){
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }else{
                                    Intent data1 = new Intent();
                                    setResult(RESULT_CODE, data1);
                                    finish();
                                }


                            }else{
                                NToast.shortToast(context,"登录失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }
    //保存登陆返回相关信息
    private void saveLogCookie(String name,String value) {
        //保存Token和个人基本信息
        SPUtils.put(LoginActivity.this, "app_info", name, value);
    }
    //读取保存的本地登录名和密码
    private void readLogInfo() {
        String name = (String) SPUtils.get(this, "app_info", "user_name", "");
        String pword = (String) SPUtils.get(this, "app_info", "user_password", "");
        et_name.setText(name);
        et_pwd.setText(pword);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back button, setting result 101 and finishing. The method
        // returns false for every key.
        if (keyCode == event.KEYCODE_BACK){
            Intent intent = new Intent();
            setResult(RESULT_CODE, intent);
            finish();
        }
        return false;
    }

    /**
     * Written by the password-login callback and read by the Runnable it posts.
     */
    String responseBody;
    @Subscribe
    public void onEventMainThread(WeiXin  weiXin ) {
        Log.i("wxevent", "收到eventbus请求 type:" + weiXin.getType());

        if (weiXin.getType() == 1) {
            getAccessToken(weiXin.getCode());
        }
    }
    /**
     * Fetches the WeChat profile. The second argument, the token response's "unionid", is sent as
     * the openid query parameter.
     */
    public void getWeiXinUserInfo(String access_token,String unionid) {

        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + unionid;

        HttpHelper.getRequest(this,  url, null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response,int id,int resultCode) {
                Log.v("getWeiXinUserInfo",response);
                // Only a resultCode of 1 is parsed; any other value is ignored silently.
                if(resultCode==1){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        nickname = jsonObject.getString("nickname");
                        photo = jsonObject.getString("headimgurl");
                        openid = jsonObject.getString("openid");
                        // userDetail reads openid, so the three fields must be set first.
                        userDetail();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getAccessToken(String code) {
        // Exchanges the one-time auth code for an access token, sending the app id and secret from
        // Api along with the code.
        String url =  "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Api.WECHAT_APPID + "&secret=" + Api.WECHAT_SECRET + "&code=" + code + "&grant_type=authorization_code";
        HttpHelper.getRequest(this,  url, null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response,int id,int resultCode) {
                if(resultCode==1){
                    JSONObject js = null;
                    String access_token ="";
                    String unionid="";
                    try {
                        js = new JSONObject(response);
                        access_token = js.getString("access_token");
                        // A response without "unionid" throws here, so getWeiXinUserInfo is never
                        // called and the chain stops.
                        unionid = js.getString("unionid");
                        getWeiXinUserInfo(access_token,unionid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }
    /**
     * Asks the app server about the WeChat openid. resultCode -3 opens BindWXActivity with the
     * profile. Code 1 stores the session like a password login but does not save user_name. It
     * then finishes every activity and opens MainActivity whatever isexit holds.
     */
    private void userDetail() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("openid", openid);
        HttpHelper.postRequest(this, "https://app-server.example:10088/duoduo/app/pub/checkWX", mParams, new HttpHelper.SetOnRequestResultListenes() {

            @Override
            public void success(String response,int id,int resultCode) {
                if(-3 == resultCode){
                    Intent mIntent = new Intent(LoginActivity.this, BindWXActivity.class);
                    mIntent.putExtra("openid", openid);
                    mIntent.putExtra("photo", photo);
                    mIntent.putExtra("nickname", nickname);
                    startActivity(mIntent);
                }else if(resultCode==1){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        JSONObject roleObject = new JSONObject(dataObject.getString("role"));

                        SPUtils.put(LoginActivity.this, "app_info", "role", roleObject.getString("id"));
                        UserInfo userinfo = JsonUtils.jsonToObject(data,UserInfo.class);
                        saveLogCookie("auth",userinfo.token);
                        SPUtils.saveObject(LoginActivity.this, "userinfo", userinfo);
                        saveLogCookie("inviteCode",userinfo.inviteCode);
                        MyApplication.auth = (String) SPUtils.get(LoginActivity.this, "app_info", "auth", "");
                        NToast.shortToast(context,"登录成功");
                        // All tracked activities are finished before MainActivity starts, so it
                        // becomes the only screen left. This one also calls finish itself.
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }


}
