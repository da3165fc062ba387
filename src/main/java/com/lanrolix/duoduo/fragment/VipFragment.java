/*
 * Hosts an invite web page and shares an invite link to WeChat chats, WeChat Moments or QQ. On
 * creation, and each time the fragment is shown again, Refreshpage checks the stored user info.
 * With no user it loads the logged-out page. Otherwise getUserIncomeInfo reads the user's role:
 * role id "4" also gets the logged-out page, and every other role gets the invite page with an
 * auth header and a call to getInviteUrl. getInviteUrl fills the link, title, content and logo
 * fields that share and shareToQQ read later, so any share before that succeeds sends empty
 * strings. Page scripts reach the "android" bridge to open the share popup or the rule dialogs,
 * and WeChat share results come back through EventBus.
 */
package com.lanrolix.duoduo.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanrolix.duoduo.MyApplication;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.WeiXin;
import com.lanrolix.duoduo.utils.Api;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.SharePopWindow;
import com.lanrolix.duoduo.webview.JsbridgeWebView;
import com.lanrolix.duoduo.widget.TipAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Dialog mLoadingDialog;
    private String h5_url = "";
    private String logo = "";
    private String tb_url = "";
    private String title = "";
    private String content = "";
    private String roleid="";
    private RelativeLayout rl_title;
    private JsbridgeWebView webview;
    private Tencent mTencent;
    private SharePopWindow mSharePopWindow;
    private IWXAPI wxAPI;
    private Bundle params;
    /**
     * Byte limit for the WeChat thumbnail, 32 × 1024 = 32768; getThumbData lowers JPEG quality to
     * try to stay under it.
     */
    public static final int IMAGE_SIZE = 1024 * 32;
    /**
     * Bound to the main looper because bridge methods run on a WebView thread, not the UI thread,
     * so their UI work is posted here.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_vip, container, false);
        initViews();
        initListenes();

        return rootView;
    }

    private void initViews() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice without unregistering.
        EventBus.getDefault().register(this);
        wxAPI = WXAPIFactory.createWXAPI(getContext(), Api.WECHAT_APPID, true);
        // The app id must be registered before share calls sendReq.
        wxAPI.registerApp(Api.WECHAT_APPID);
        rl_title=rootView.findViewById(R.id.rl_title);
        StatusBarUtil.immersive(getActivity());
        StatusBarUtil.setPaddingSmart(getActivity(), rl_title);
        webview = rootView.findViewById(R.id.webview);
        Refreshpage();
        // Exposes MainJavascriptInterface to page scripts as window.android; only its
        // @JavascriptInterface methods can be called.
        webview.addJavascriptInterface(new MainJavascriptInterface(), "android");
    }

    private void initListenes() {
        // A WebView keeps just one client, so the client set at the end of this method replaces
        // this one.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截页面内的所有跳转，不加载新的地址
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


            }
        };
        // From here on, every navigation the page starts is cancelled by returning true, and the
        // page changes only through this class's loadUrl calls.
        webview.setWebViewClient(webViewClient);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled here; the share popup's clicks go to onClickListeners.
        switch (v.getId()) {

        }
    }

    private void getInviteUrl() {
        Map<String, String> mParams = new HashMap<>();
        // GET with no parameters. On resultCode 1 the five fields are copied in order, and a
        // missing key silently stops the rest, leaving the earlier fields set.
        HttpHelper.getRequest(getContext(), "https://api.example:10088/duoduo/app/invite/getInviteUrl", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("getInviteUrl", response);
                if (resultCode == 1) {
                    try {
                        String data = new JSONObject(response).getString("data");
                        JSONObject listObject = new JSONObject(data);
                        h5_url = listObject.getString("h5_url");
                        tb_url = listObject.getString("tb_url");
                        title = listObject.getString("title");
                        content = listObject.getString("content");
                        logo = listObject.getString("logo");
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }


    private void shareToQQ() {
        BaseUiListener baseUiListener = new BaseUiListener();
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        // The link is h5_url with tb_url added as the url query value; for example "A" and "B"
        // give "A?url=B", and tb_url is not encoded.
        params.putString("targetUrl", h5_url + "?url=" + tb_url);
        params.putString("imageUrl", logo);
        params.putString("appName", getString(R.string.app_name));
        mTencent.shareToQQ(getActivity(), params, baseUiListener);
    }

    /**
     * Methods page scripts can call; each posts its work to the main-thread handler.
     */
    class MainJavascriptInterface {

        @JavascriptInterface
        public void inviteAction() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPopShareBottom();
                }
            });
        }
        @JavascriptInterface
        public void ruleAction() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog shows its text from the given URL; confirming does nothing more.
                    TipAlertDialog.showRuleDialog(getContext(), "活动规则", "https://api.example:10088/duoduo/app/frontPage/getMakeNewProtocal", new TipAlertDialog.OnSelectItemListenes() {
                        @Override
                        public void confirmClick() {

                        }
                    });
                }
            });
        }
        @JavascriptInterface
        public void protocolAction() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TipAlertDialog.showRuleDialog(getContext(), "超级会员服务协议", "https://api.example:10088/duoduo/app/frontPage/getServeProtocal", new TipAlertDialog.OnSelectItemListenes() {
                        @Override
                        public void confirmClick() {

                        }
                    });
                }
            });
        }

    }

    private Handler handlers = new Handler();

    /**
     * Shows a toast for each QQ share outcome; on success the raw response is shown as text.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Log.v("", "1");
            NToast.shortToast(getContext(), response.toString());
        }

        @Override
        public void onError(UiError e) {
            NToast.shortToast(getContext(), e.errorMessage);
        }

        @Override
        public void onCancel() {
            NToast.shortToast(getContext(), "onCancel");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs again whenever the fragment is shown, so a login or logout since it was last
        // visible changes which page is loaded.
        if (!hidden) {
            Refreshpage();
        }
    }

    private void Refreshpage() {
        // The presence of the "userinfo" key in shared preferences is treated as being logged in.
        if (SPUtils.contains(getActivity(), "userinfo")) {
            getUserIncomeInfo();
        } else {
            webview.loadUrl("https://api.example:10088/duoduo/app/invite/toUnloginH5");
        }
    }
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // The content is blanked and the history cleared, then the view is detached from its
            // parent before destroy. The field is set to null so a late income callback sees null
            // and returns.
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory();
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    public void showPopShareBottom() {
        // Stored so the click listener can dismiss the popup before it starts a share.
        mSharePopWindow = new SharePopWindow(getActivity(), onClickListeners);
    }
    private View.OnClickListener onClickListeners = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each option dismisses the popup first; the WeChat chat option passes false, Moments
            // passes true, and QQ uses the Tencent share.
            switch (v.getId()) {
                case R.id.tv_cancel:// 取消
                    mSharePopWindow.dismiss();
                    break;
                case R.id.layout_wx:// 微信
                    mSharePopWindow.dismiss();
                    share(false);
                    break;
                case R.id.layout_wxpyq:// 朋友圈
                    mSharePopWindow.dismiss();
                    share(true);
                    break;
                case R.id.layout_qq:// QQ
                    mSharePopWindow.dismiss();
                    shareToQQ();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * true sends to Moments (timeline), false to a single chat (session).
     */
    public void share(boolean flag) {
        // 初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = h5_url + "?url=" + tb_url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title; /* 标题 */
        msg.description = content; /* 描述 */
        byte[] thumb = getThumbData();
        msg.thumbData = thumb; /* 设置封面 */

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        wxAPI.sendReq(req);
    }

    private byte[] getThumbData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves each side of the launcher icon, so it decodes a quarter of the
        // pixels.
        options.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The loop recompresses while the bytes exceed 32768 and quality is not 10. Tracing
        // quality: passes use 100, 90 and so on down to 20, after which quality becomes 10 and the
        // loop stops. The result can still be over the limit.
        while (baos.toByteArray().length > IMAGE_SIZE && quality != 10) {
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG,quality,baos);
            quality -=10;
        }
        // The bitmap is recycled only after the last compress, since a recycled bitmap can no
        // longer be drawn or compressed.
        bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 微信回调
     *
     * @param weiXin 回调事件，type 为2时处理分享结果
     */
    @Subscribe
    public void onEventMainThread(WeiXin weiXin) {
        Log.i("ansen", "收到eventbus请求 type:" + weiXin.getType());
        // Only type 2 events are handled, and each result code is only logged.
        if (weiXin.getType() == 2) {
            switch (weiXin.getErrCode()) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("ansen", "微信分享成功.....");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i("ansen", "微信分享取消.....");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i("ansen", "微信分享被拒绝.....");
                    break;
                default:
                    break;
            }
        }
    }

    private void getUserIncomeInfo() {
        // POST with no parameters; the role id is read from the role object nested inside data.
        HttpHelper.postRequest(getContext(), "https://api.example:10088/duoduo/app/User/getUserIncomeInfo", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("\n获取登录用户的今日预估收入，本月预估收入,可提现金额, 粉丝数量", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                    JSONObject jobject = new JSONObject(jsObject.getString("role"));
                    roleid = jobject.getString("id");
                    if (webview == null) return; // the screen has been destroyed
                    // Role id "4" gets the same logged-out page that a missing login gets.
                    if (roleid.equals("4")) {
                        webview.loadUrl("https://api.example:10088/duoduo/app/invite/toUnloginH5");
                    } else {
                        HashMap<String, String> extraHeaders = new HashMap();
                        // The auth token goes only into the headers of this initial invite-page
                        // request.
                        extraHeaders.put("auth", MyApplication.auth);
                        webview.loadUrl("https://api.example:10088/duoduo/app/invite/toH5", extraHeaders);
                        // Invite details are fetched only for roles that get the invite page, so
                        // share data stays empty for the others.
                        getInviteUrl();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void fail(Call call, Exception e, int id) {
            }
        });
    }

}
