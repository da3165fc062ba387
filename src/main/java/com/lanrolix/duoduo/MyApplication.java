package com.lanrolix.duoduo;

import android.app.Application;

public class MyApplication extends Application {

    // 登录令牌，每个请求放在请求头 auth 中（初始为空串，请求头不会为 null）
    public static String auth = "";
    // 团队详情里选中的成员 id
    public static String groupid;
}
