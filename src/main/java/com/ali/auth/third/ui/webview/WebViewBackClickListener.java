/*
 * Click listener that closes its web view activity by calling finishActivity on every tap.
 */
package com.ali.auth.third.ui.webview;

import android.view.View;

class WebViewBackClickListener implements View.OnClickListener {
	
	final BaseWebViewActivity activity;
	
	WebViewBackClickListener(BaseWebViewActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
        activity.finishActivity();
    }
}
