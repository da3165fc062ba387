/*
 * Receives the WeChat SDK's callback intents, turns each response into a WeiXin event, posts it on
 * the default EventBus, then closes itself. A login response becomes type 1 with its auth code.
 * Any other response becomes type 2 with no code. Both carry the SDK's error code.
 */
package com.lanrolix.duoduo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrolix.duoduo.bean.WeiXin;
import com.lanrolix.duoduo.utils.Api;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调: 登录(type 1, code) 与分享(type 2, errCode) 的结果通过 EventBus 发出
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Api.WECHAT_APPID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // When the activity is already running, the new intent is stored and handled exactly as
        // onCreate handles the first one, so each delivery is posted.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WeiXin weiXin;
        if (baseResp instanceof SendAuth.Resp) {
            // 登录
            weiXin = new WeiXin(1, baseResp.errCode, ((SendAuth.Resp) baseResp).code);
        } else {
            // 分享
            weiXin = new WeiXin(2, baseResp.errCode, null);
        }
        EventBus.getDefault().post(weiXin);
        finish();
    }
}
