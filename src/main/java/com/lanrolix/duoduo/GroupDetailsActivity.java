/*
 * Shows one group member's profile passed in through the intent. It stores the member's id in
 * MyApplication.groupid and hosts a two-page pager, with finance on page 0 and orders on page 1,
 * switched by two header layouts. The role label and the upgrade button's visibility both come
 * from the role_id extra. The upgrade button posts the stored groupid, then shows the server's
 * message.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.adapter.FragAdapter;
import com.lanrolix.duoduo.bean.GroupBean;
import com.lanrolix.duoduo.fragment.GroupFinanceFragment;
import com.lanrolix.duoduo.fragment.GroupOrderFragment;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.RoundImageView;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class GroupDetailsActivity extends BaseActivity {
    private Button bt_back,btn_shenji;
    private RelativeLayout rl_title;
    private RoundImageView img_head;
    private TextView tv_name,tv_leo;
    private LinearLayout layout_money,layout_order;
    private Dialog mLoadingDialog;

    private ViewPager viewpager;
    private List<Fragment> list;
    private FragAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        initViews();
        initListenes();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        rl_title=(RelativeLayout)findViewById(R.id.rl_title);
        layout_money=(LinearLayout)findViewById(R.id.layout_money);
        layout_order=(LinearLayout)findViewById(R.id.layout_order);
        btn_shenji=(Button)findViewById(R.id.btn_shenji);

        StatusBarUtil.immersive(this);// 设置顶部控件布局
        StatusBarUtil.setPaddingSmart(this, rl_title);

        // The "list" (GroupBean) and "role_id" extras are required. If either is missing, the code
        // throws when it reaches member.nickname or role_id.equals.
        GroupBean member=(GroupBean)getIntent().getSerializableExtra("list");
        String role_id=getIntent().getStringExtra("role_id");

        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_leo=(TextView)findViewById(R.id.tv_leo);
        img_head=(RoundImageView)findViewById(R.id.img_head);

        tv_name.setText(member.nickname);
        // Stored globally before the upgrade request can run, because getYYSUpMember reads the id
        // from here rather than from member.
        MyApplication.groupid=member.id;
        // Only "2" and "3" hide the upgrade button; any other value, for example "5", gets the
        // third label and shows the button.
        if(role_id.equals("2")){
            tv_leo.setText("运营商");
            btn_shenji.setVisibility(View.GONE);
        }else if(role_id.equals("3")){
            tv_leo.setText("超级会员");
            btn_shenji.setVisibility(View.GONE);
        }else{
            tv_leo.setText("喵喵会员");
            btn_shenji.setVisibility(View.VISIBLE);
        }

        // The same placeholder image is used while loading and on error.
        GlideUtils.loadImage(this, member.photo, R.drawable.imgplaceholders2,R.drawable.imgplaceholders2,img_head);

    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupDetailsActivity.this.finish();
            }
        });
        layout_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page indexes follow the order in which fragments are added below: 0 is
                // GroupFinanceFragment, 1 is GroupOrderFragment.
                viewpager.setCurrentItem(1);
            }
        });
        layout_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(0);
            }
        });
        btn_shenji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getYYSUpMember();
            }
        });
        // The click listeners above read viewpager only when tapped, by which time this assignment
        // has run.
        viewpager=(ViewPager)findViewById(R.id.vp_pager);
        list=new ArrayList<>();
        list.add(new GroupFinanceFragment());
        list.add(new GroupOrderFragment());
        adapter=new FragAdapter(getSupportFragmentManager(),list);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
    }
    //升级喵喵会员
    private void getYYSUpMember() {
        // Closed in both callbacks, so the dialog does not stay up after the request ends.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Map<String, String> mParams = new HashMap<>();
        mParams.put("user_id", MyApplication.groupid);
        HttpHelper.postRequest(this, "https://app-backend.example:10088/duoduo/app/User/getYYSUpMember", mParams, new HttpHelper.SetOnRequestResultListenes(){
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("getYYSUpMember",response);
                // Only resultCode 1 shows the server's "msg". Other codes, and JSON parse failures
                // swallowed by the catch, close the dialog with no message.
                if (1 == resultCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        NToast.shortToast(GroupDetailsActivity.this,jsonObject.getString("msg"));
                    } catch (Exception e) {
                    }
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }
}
