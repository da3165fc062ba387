/*
 * Shows one message passed in the Intent as the serializable NoviceBean extra "slist": its title,
 * its send time formatted as a date, and its content. These sit under an immersive title bar whose
 * back button closes the screen.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.bean.NoviceBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;

import java.util.Date;

/**
 * 消息详情
 */
public class MessageDetailsActivity extends BaseActivity {

    private Button bt_back;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        initViews();
        initListenes();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        // The extra must be present, because every field below is read from message without a null
        // check.
        NoviceBean message = (NoviceBean) getIntent().getSerializableExtra("slist");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_title.setText(message.getTitle());
        // time holds whole seconds as a decimal string, and multiplying by 1000 gives the
        // milliseconds Date expects: "1500000000" becomes 1500000000000 ms. A value that is not
        // numeric makes parseLong throw.
        tv_time.setText(DataUtils.getDateStr(new Date(Long.parseLong(message.getTime()) * 1000)));
        tv_content.setText(message.getContent());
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
