package com.lanrolix.duoduo.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView with JavaScript on, so pages can call objects added by addJavascriptInterface.
 */
public class JsbridgeWebView extends WebView {

    public JsbridgeWebView(Context context) {
        super(context);
        init();
    }

    public JsbridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }
}
