/*
 * Builds and shows a cancelable dialog in the AlertDialog style from the dialog_hint layout. It
 * fills the title and content text views and wires the close view to dismiss it.
 */
package com.lanrolix.duoduo.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.duoduo.R;

public class HintAlertDialog {
    public static void showHintDialog(Context context , String tittle,String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialog);
        builder.setCancelable(true);

        final View root = View.inflate(context, R.layout.dialog_hint,null);
        TextView tv_title = (TextView)root.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) root.findViewById(R.id.tv_content);
        TextView tv_close = (TextView)root.findViewById(R.id.tv_close);
        builder.setView(root);
        // The dialog is created before the close listener is attached, so the listener can capture
        // this exact instance as a final local and dismiss it.
        final AlertDialog dialog = builder.create();
        tv_title.setText(tittle);
        tv_content.setText(content);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
}
