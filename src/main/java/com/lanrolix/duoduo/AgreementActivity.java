/*
 * Shows a page title and a web page, both passed in the starting Intent as "isTitle" and
 * "xieyiUrl", under an immersive title bar. The back button only closes the activity.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.utils.StatusBarUtil;

/**
 * 协议、规则说明页面
 */
public class AgreementActivity extends BaseActivity {

    private Button bt_back;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // rl_title is looked up before these two calls because setPaddingSmart takes it as its
        // argument.
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        String title = getIntent().getStringExtra("isTitle");
        String xieyiUrl = getIntent().getStringExtra("xieyiUrl");

        bt_back = (Button) findViewById(R.id.bt_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        // A plain WebViewClient keeps links that the page opens inside this WebView instead of
        // handing them to an outside browser.
        webview.setWebViewClient(new WebViewClient());
        // xieyiUrl is loaded exactly as the caller passed it.
        webview.loadUrl(xieyiUrl);

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
