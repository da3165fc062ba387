/*
 * Sets up a screen whose wired behavior is the title bar and the back button. initViews applies
 * the immersive status bar and pads rl_title, and initListenes makes back finish the activity.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.utils.StatusBarUtil;

public class PwdActivity extends BaseActivity {

    private Button bt_back;
    private RelativeLayout rl_title;
    private TextView tv_phone;
    private EditText et_codes;
    private EditText et_pwd;
    private Button btn_codes;
    private Button btn_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        initViews();
        initListenes();
    }

    private void initViews(){
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        // Immersive mode is applied before the title is padded, the same order the other screens
        // use.
        StatusBarUtil.setPaddingSmart(this,rl_title);

    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
