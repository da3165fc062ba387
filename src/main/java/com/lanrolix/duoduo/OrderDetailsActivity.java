/*
 * Shows one order, passed in the launching intent as a Serializable OrderBean under "list". It
 * displays the product name, paid price, quantity, creation and get times, commission, order
 * number, status and picture. The back button finishes the screen.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.bean.OrderBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;

import java.util.Date;

public class OrderDetailsActivity extends BaseActivity {
    private ImageView img_logo;
    private TextView tv_name;
    private TextView tv_pay_price;
    private TextView tv_num;
    private TextView tv_create_time;
    private TextView tv_get_time;
    private TextView tv_commission_money;
    private TextView tv_order_num;
    private TextView tv_status;
    private Button bt_back;
    private RelativeLayout rl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        img_logo = (ImageView) findViewById(R.id.img_logo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_get_time = (TextView) findViewById(R.id.tv_get_time);
        tv_commission_money = (TextView) findViewById(R.id.tv_commission_money);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_status = (TextView) findViewById(R.id.tv_status);
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this,rl_title);
        // The key "list" must match the one the launching code uses. The cast requires the extra
        // to be an OrderBean.
        OrderBean lstBean = (OrderBean) getIntent().getSerializableExtra("list");
        tv_name.setText(lstBean.product_info);
        // Money values get a ¥ prefix and quantity an x prefix. For example, num 2 shows as x2.
        tv_pay_price.setText("¥"+lstBean.pay_price);
        tv_num.setText("x"+lstBean.num);
        // create_time and get_time are epoch seconds stored as strings. They are multiplied by
        // 1000 to milliseconds before DataUtils formats them. Long.parseLong throws
        // NumberFormatException on a null or non-numeric value.
        tv_create_time.setText(DataUtils.getDateTimeStr(new Date(Long.parseLong(lstBean.create_time)*1000)));
        tv_get_time.setText(DataUtils.getDateTimeStr(new Date(Long.parseLong(lstBean.get_time)*1000)));
        tv_commission_money.setText("¥"+lstBean.commission_money);
        tv_order_num.setText(lstBean.order_num);
        // status is shown as the raw string from the bean, with no mapping.
        tv_status.setText(lstBean.status);

        // The picture from lstBean.pic is loaded into img_logo, with imgplaceholders2 passed for
        // both drawable arguments.
        GlideUtils.loadImage(this,lstBean.pic,R.drawable.imgplaceholders2,R.drawable.imgplaceholders2,img_logo);

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
