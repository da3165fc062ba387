/*
 * Collects a search phrase and opens CommodityActivity to list matching coupons. The search button
 * trims the input and refuses an empty phrase with a toast; otherwise it passes the phrase, a
 * fixed query endpoint and flags as Intent extras. The back button just closes the screen.
 */
package com.lanrolix.duoduo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity {

    private Button bt_back;
    private Button btn_search;
    private EditText et_search;
    private RelativeLayout rl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initListenes();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_search.getText().toString().trim();
                // Trimming first means input of only spaces counts as empty and never starts a
                // search.
                if (content.isEmpty()) {
                    NToast.shortToast(SearchActivity.this, "请输入搜索内容");
                    return;
                }
                // The extras set what CommodityActivity queries: the title-search endpoint, the
                // category marker "search", and the phrase as "title". "is_QJ" is passed as "1".
                Intent mIntent = new Intent(SearchActivity.this, CommodityActivity.class);
                mIntent.putExtra("url", "https://shop.example:10088/duoduo/app/Coupon/getCouponListByTitle");
                mIntent.putExtra("cid", "search");
                mIntent.putExtra("title", content);
                mIntent.putExtra("is_QJ", "1");
                // This activity is not finished here, so going back from the results returns to it
                // with the phrase still typed.
                startActivity(mIntent);
            }
        });
    }
}
