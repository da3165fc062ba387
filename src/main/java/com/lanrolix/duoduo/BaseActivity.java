/*
 * Common base for the app's screens. It locks portrait orientation, registers each instance with
 * AppManager in onCreate and removes it in onDestroy, and loads the saved user record and auth
 * token from preferences. It hides the soft keyboard when the screen resumes or is touched. On
 * destroy it passes itself to HttpHelper.cancel, matching the requests that subclasses start with
 * the activity as their first argument.
 */
package com.lanrolix.duoduo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanrolix.duoduo.bean.UserInfo;
import com.lanrolix.duoduo.utils.AppManager;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.widget.TipAlertDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null unless preferences hold a userinfo entry; package-private so subclasses in this package
     * can read it.
     */
    UserInfo userinfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppManager.getAppManager().addActivity(this);

        initDefaultData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void initDefaultData() {
        if (SPUtils.contains(this, "userinfo")) {
            userinfo = (UserInfo) SPUtils.readObject(this, "userinfo");
            // MyApplication.auth is set only when a user record exists; otherwise the static value
            // is left as it was.
            MyApplication.auth = (String) SPUtils.get(this, "app_info", "auth", "");

        }
    }

    // 全屏幕触摸隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus the touch is consumed, and the result of hiding the keyboard is
        // returned instead of the default handling.
        if (this.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpHelper.cancel(this);
        AppManager.getAppManager().finishActivity(this);
    }


    /**
     * Reads the first clipboard item and, if its text is not empty, offers a search for it in
     * CommodityActivity with the search cid and is_QJ set to 1. The clipboard is then overwritten
     * with empty text, so the same content is not offered again.
     */
    private void autowindow() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
        final String content = item.getText().toString();
        if (!content.isEmpty()) {
            TipAlertDialog.showPopTipDialog(this, content, new TipAlertDialog.OnSelectItemListenes() {
                @Override
                public void confirmClick() {
                    Intent mIntent = new Intent(BaseActivity.this, CommodityActivity.class);
                    mIntent.putExtra("url", "https://shop.example:10088/duoduo/app/Coupon/getCouponListByTitle");
                    mIntent.putExtra("cid", "search");
                    mIntent.putExtra("title",content);
                    mIntent.putExtra("is_QJ", "1");
                    startActivity(mIntent);
                }
            });
        }
        cm.setPrimaryClip(ClipData.newPlainText("", ""));


    }


}
