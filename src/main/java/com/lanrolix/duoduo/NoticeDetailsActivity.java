/*
 * Displays one announcement's HTML body in a WebView. The NoviceBean comes from NoticeActivity as
 * the "nbean" extra. Its content_h5 string is loaded directly as text/html, with JavaScript
 * enabled and wide-viewport, overview-mode scaling so the page fits the screen.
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

/**
 * 公告详情
 *
 */
public class NoticeDetailsActivity extends BaseActivity {

	private Button bt_back;
	private WebView webview;
	private RelativeLayout rl_title;
	
	 @Override           //重写onCreate()方法
	 protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_notice_details);
			rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			StatusBarUtil.immersive(this);
			StatusBarUtil.setPaddingSmart(this, rl_title);
			// The activity needs this extra; without it serInfo is null and reading content_h5
			// below fails.
			final NoviceBean serInfo = (NoviceBean) getIntent().getSerializableExtra("nbean");
			bt_back = (Button) findViewById(R.id.bt_back);
			webview = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);//支持js
			webSettings.setDisplayZoomControls(true);//设置缩放控件
			webSettings.setUseWideViewPort(true);//支持viewport
			webSettings.setLoadWithOverviewMode(true);//自适应屏幕
			// With a null base URL the WebView uses about:blank as the page origin, so relative
			// links in the HTML have no server to resolve against.
			webview.loadDataWithBaseURL(null, serInfo.content_h5, "text/html", "utf-8", null);
			bt_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	 }
}
