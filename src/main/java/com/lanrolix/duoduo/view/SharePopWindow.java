/*
 * Shows a full-width popup at the bottom of the screen with three share rows and a cancel text
 * from share_popup_menu. All four views send their clicks to one listener from the caller, which
 * tells them apart by view id. The constructor both configures and displays the popup, so creating
 * an instance is enough to show it. The activity passed in must already have a window with a decor
 * view to anchor to.
 */
package com.lanrolix.duoduo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrolix.duoduo.R;

/**
 * * 实现弹出窗效果
 */

public class SharePopWindow extends PopupWindow {

    private View view;
    private LinearLayout layout_wx,layout_wxpyq,layout_qq;
    private TextView tv_cancel;

    /**
     * No view here calls dismiss, so closing the popup after a share choice or cancel is left to
     * itemsOnClicks.
     */
    public SharePopWindow(Activity mContext, View.OnClickListener itemsOnClicks) {
        view = LayoutInflater.from(mContext).inflate(
                R.layout.share_popup_menu, null);
        layout_wx = (LinearLayout) view.findViewById(R.id.layout_wx);
        layout_wxpyq = (LinearLayout) view.findViewById(R.id.layout_wxpyq);
        layout_qq = (LinearLayout) view.findViewById(R.id.layout_qq);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        layout_wx.setOnClickListener(itemsOnClicks);
        layout_wxpyq.setOnClickListener(itemsOnClicks);
        layout_qq.setOnClickListener(itemsOnClicks);

        tv_cancel.setOnClickListener(itemsOnClicks);

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(view);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take the back key, and outside-touchable together with
        // the background set below lets a tap outside close it.
        this.setFocusable(true);

        // 设置外部可点击
        this.setOutsideTouchable(true);

        this.update();

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#90000000"));

         /* 设置弹出窗口特征结束 */


        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Anchoring to the activity's decor view with Gravity.BOTTOM and zero offsets pins the
        // popup to the bottom edge of the window.
        this.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        this.showAsDropDown(view);

    }

}
