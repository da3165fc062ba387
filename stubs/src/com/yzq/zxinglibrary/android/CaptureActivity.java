// Stand-in for the QR-code library's CaptureActivity (the camera scan screen). The camera is a
// device and is not rebuilt here: this screen says no camera is available and, when tapped or
// on back, finishes with RESULT_CANCELED and no "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        TextView textView = new TextView(this);
        textView.setText("没有可用的相机，无法扫码\n点击返回");
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(textView);
    }
}
