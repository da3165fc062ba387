/*
 * Computes a popup's top-left screen position from the anchor's screen location and the content's
 * measured size.
 */
package com.lanrolix.duoduo.utils;

import android.view.View;

public class PopupWindowUtil {

    /**
     * 弹窗在屏幕上的位置：锚点下方，下方放不下时放在锚点上方。
     * 返回 {x, y}，配合 showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y) 使用。
     */
    public static int[] calculatePopWindowPos(View anchorView, View contentView) {
        int[] windowPos = new int[2];
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        int anchorHeight = anchorView.getHeight();
        int screenHeight = anchorView.getContext().getResources().getDisplayMetrics().heightPixels;
        int screenWidth = anchorView.getContext().getResources().getDisplayMetrics().widthPixels;
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // Flips above when the space below the anchor is less than the popup height. Example:
        // screen 1920, anchor top 1700, anchor height 100, popup 200; 120 < 200, so y = 1500.
        boolean showUp = screenHeight - anchorLoc[1] - anchorHeight < windowHeight;
        // Puts the popup against the screen's right edge, clamped to 0 when it is wider than the
        // screen.
        windowPos[0] = Math.max(0, screenWidth - windowWidth);
        windowPos[1] = showUp ? anchorLoc[1] - windowHeight : anchorLoc[1] + anchorHeight;
        return windowPos;
    }
}
