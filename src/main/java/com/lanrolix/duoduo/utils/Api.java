/*
 * Constants for WeChat open platform registration: the app id and the app secret.
 */
package com.lanrolix.duoduo.utils;

public class Api {

    // 微信开放平台登记的应用（此处为占位）
    public static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
}
