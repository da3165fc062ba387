/*
 * Shows the question and answer of a ProblemBeam passed from ProblemActivity under the "pbean"
 * extra. initViews reads the extra and fills the two text views, and the back button finishes the
 * screen.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.bean.ProblemBeam;
import com.lanrolix.duoduo.utils.StatusBarUtil;

public class ProblemDetailsActivity extends BaseActivity {

    private Button bt_back;
    private RelativeLayout rl_title;
    private TextView tv_question;
    private TextView tv_answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_details);
        initViews();
        initListenes();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this,rl_title);
        // The cast expects the ProblemBeam that ProblemActivity's item click puts under this key.
        ProblemBeam  serInfo= (ProblemBeam) getIntent().getSerializableExtra("pbean");
        tv_question = (TextView)findViewById(R.id.tv_question);
        tv_answer = (TextView)findViewById(R.id.tv_answer);
        tv_question.setText(serInfo.question);
        // The answer is set as plain text, unlike the HTML content rendered in
        // NoviceDetailsActivity.
        tv_answer.setText(serInfo.answer);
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
