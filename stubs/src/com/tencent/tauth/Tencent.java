// Stand-in for the chat app's share SDK's entry point. The share service is not rebuilt and the
// chat app is not installed here, so every share answers the listener's onError saying so.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("QQ未安装，无法分享"));
    }
}
