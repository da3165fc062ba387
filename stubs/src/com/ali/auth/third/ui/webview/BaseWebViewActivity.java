// Stand-in for the shop sign-in SDK's BaseWebViewActivity: the screen whose back button
// (WebViewBackClickListener, in the app's sources) calls finishActivity().
package com.ali.auth.third.ui.webview;

import android.app.Activity;

public class BaseWebViewActivity extends Activity {

    public void finishActivity() {
        finish();
    }
}
