/*
 * Opens a server-hosted web page in a JsbridgeWebView and sends the app's auth value as an "auth"
 * request header. It exposes a JavaScript object named "android" whose two methods the page can
 * call. Those methods run off the UI thread, so each posts its work to a main-thread Handler.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.webview.JsbridgeWebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    private JsbridgeWebView webview;
    /**
     * Bound to the main Looper so that calls from the JavaScript bridge thread can touch UI.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webview = (JsbridgeWebView) findViewById(R.id.webview);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("auth", MyApplication.auth);
        // The extra header is sent with this initial load only.
        webview.loadUrl("https://app-server.example:10088/duoduo/app/invite/toH5", extraHeaders);
        // Page scripts call these methods as android.inviteAction() and android.ruleAction().
        webview.addJavascriptInterface(new MainJavascriptInterface(), "android");
    }

    class MainJavascriptInterface {
        @JavascriptInterface
        public void inviteAction() {
            // WebView runs interface methods on a background thread, so the toast is posted to the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NToast.shortToast(WebViewActivity.this, "js调用了android");
                }
            });
        }

        @JavascriptInterface
        public void ruleAction() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NToast.shortToast(WebViewActivity.this, "js调用了android");
                }
            });
        }
    }
}
