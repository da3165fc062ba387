/*
 * Renders the HTML body of a NoviceBean, passed in the launching intent under "nbean", in a
 * WebView with JavaScript, zoom controls and wide-viewport scaling on. The back button finishes
 * the screen.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanrolix.duoduo.bean.NoviceBean;
import com.lanrolix.duoduo.utils.StatusBarUtil;

public class NoviceDetailsActivity extends BaseActivity {

    private WebView webview;
    private Button bt_back;
    private RelativeLayout rl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_details);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this,rl_title);
        // This extra is set by NoviceActivity's item click, so the key must match the one used
        // there.
        NoviceBean  serInfo= (NoviceBean) getIntent().getSerializableExtra("nbean");

        bt_back = (Button) findViewById(R.id.bt_back);
        webview = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();// 获取设置
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setDisplayZoomControls(true); //设置显示缩放按钮
        webSettings.setUseWideViewPort(true); //支持宽视口
        webSettings.setLoadWithOverviewMode(true);
        // content_h5 is loaded as an HTML string with a null base URL, so relative links inside it
        // have no base to resolve against.
        webview.loadDataWithBaseURL(null, serInfo.content_h5, "text/html", "utf-8", null);

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
