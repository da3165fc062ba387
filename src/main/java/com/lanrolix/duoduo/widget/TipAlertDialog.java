/*
 * Provides three static helpers that build and show cancelable dialogs in the AlertDialog style.
 * showTipDialog shows a tip with confirm and cancel buttons, showRuleDialog shows a title and a
 * web page with cancel, and showPopTipDialog repeats the tip flow on another layout. Each helper
 * inflates its layout and creates the dialog before attaching click handlers, so the handlers can
 * capture it, then shows the dialog last. Confirm buttons dismiss first and then call the caller's
 * OnSelectItemListenes, while cancel buttons only dismiss. Every call replaces the shared static
 * listenerRef with the listener just passed in.
 */
package com.lanrolix.duoduo.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanrolix.duoduo.R;

import java.lang.ref.WeakReference;

public class TipAlertDialog {
    // Weak, so that a finished screen passed as the listener is not kept.
    private static WeakReference<OnSelectItemListenes> listenerRef;

    public static void showTipDialog(Context context , String tip,OnSelectItemListenes selectItemListenes){
        // A single static slot is shared by all three helpers, so it holds only the listener from
        // the most recent call.
        listenerRef=new WeakReference<>(selectItemListenes);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
        builder.setCancelable(true);
        final View root = View.inflate(context, R.layout.view_alert_tip,null);
        Button cancelBtn = (Button)root.findViewById(R.id.bt_cancel);
        Button confirmBtn = (Button)root.findViewById(R.id.bt_confirm);
        TextView content = (TextView)root.findViewById(R.id.tv_tip_content);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        content.setText(tip);
        // The handler captures selectItemListenes directly, so a null listener makes the confirm
        // tap throw right after the dialog closes.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means this dialog is already closing by the time
                // the listener runs.
                dialog.dismiss();
                    selectItemListenes.confirmClick();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }
    /**
     * Callback for the confirm button of showTipDialog and showPopTipDialog. Cancelling never
     * calls it.
     */
    public interface OnSelectItemListenes {
        void confirmClick();

    }


    public static void showRuleDialog(Context context , String title,String url,OnSelectItemListenes selectItemListenes){
        listenerRef=new WeakReference<>(selectItemListenes);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
        builder.setCancelable(true);
        final View root = View.inflate(context, R.layout.view_rule_tip,null);
        Button cancelBtn = (Button)root.findViewById(R.id.bt_cancel);
        WebView webview = (WebView) root.findViewById(R.id.webview);
        TextView tv_title = (TextView) root.findViewById(R.id.tv_title);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        // The url is loaded into the embedded WebView as given, before the dialog is shown. This
        // dialog has only the cancel button, which just dismisses.
        webview.loadUrl(url);
        tv_title.setText(title);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Follows the same flow as showTipDialog but inflates view_alert_pop, which must provide the
     * same bt_cancel, bt_confirm and tv_tip_content ids for the casts and setText calls to work.
     */
    public static void showPopTipDialog(Context context , String tip,OnSelectItemListenes selectItemListenes){
        listenerRef=new WeakReference<>(selectItemListenes);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
        builder.setCancelable(true);
        final View root = View.inflate(context, R.layout.view_alert_pop,null);
        Button cancelBtn = (Button)root.findViewById(R.id.bt_cancel);
        Button confirmBtn = (Button)root.findViewById(R.id.bt_confirm);
        TextView content = (TextView)root.findViewById(R.id.tv_tip_content);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        content.setText(tip);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                selectItemListenes.confirmClick();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }




}
