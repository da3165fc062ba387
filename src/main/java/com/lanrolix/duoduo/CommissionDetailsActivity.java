/*
 * Shows the user's income records as a paged list that can be pulled to refresh and pushed to load
 * more. Both gestures, and the first load in onCreate, go through getUserIncomeDetail, which posts
 * the current page to the server and fills the shared list behind the adapter. Three fields carry
 * state between the listeners and the async callback: page, pages and isDropDown. Each listener
 * must set isDropDown and page before it starts a request, because the callback reads them to
 * decide whether to replace or append rows, which indicator to close, and whether to roll the page
 * back.
 */
package com.lanrolix.duoduo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.bean.CommissionBean;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.view.HintAlertDialog;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionDetailsActivity extends BaseActivity {
    private Button bt_back;
    private Button btn_time;
    private Button btn_jiesuan;
    private ListView list_commission;
    /**
     * The adapter is built on this same list instance, so rows are changed in place and then
     * announced with notifyDataSetChanged; replacing the list object would leave the adapter
     * showing the old one.
     */
    private List<CommissionBean> mCommissionBean=new ArrayList<>();
    private CommonAdapter adapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Starts at 0 and is overwritten by each successful response, so a load-more before any data
     * arrives fails the page < pages test (1 < 0) and only closes the indicator.
     */
    private int pages = 0;//总页数
    private int page = 1;//当前页数
    /**
     * Decides both whether a successful response clears the list first and which indicator
     * endRefresh closes.
     */
    private boolean isDropDown = true;//是否是下拉刷新
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_details);
        initViews();
        initListenes();
        // The first load uses the initial state (page 1, isDropDown true), so it behaves like a
        // pull-to-refresh and calls finishRefresh.
        getUserIncomeDetail();
    }

    private void initViews() {
        bt_back=findViewById(R.id.bt_back);
        btn_time=findViewById(R.id.btn_time);
        btn_jiesuan=findViewById(R.id.btn_jiesuan);
        list_commission=findViewById(R.id.list_commission);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        adapter=new CommonAdapter<CommissionBean>(this,R.layout.item_commission,mCommissionBean) {
            @Override
            protected void convert(ViewHolder viewHolder,CommissionBean item, int position) {
                // The income text is shown exactly as the server sent it, behind a yen sign, with
                // no number formatting.
                viewHolder.setText(R.id.tv_income, "¥"+item.income);
                viewHolder.setText(R.id.tv_time, item.time);
                TextView tv_Order = viewHolder.getView(R.id.tv_fUserType);
                // order must be JSON object text with a productInfo key. If parsing fails, this
                // label is emptied, so a recycled row does not keep another row's product.
                try {
                    tv_Order.setText(new JSONObject(item.order).getString("productInfo"));
                } catch (JSONException e) {
                    tv_Order.setText("");
                    e.printStackTrace();
                }
            }
        };

        list_commission.setAdapter(adapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDropDown = true;
                // A refresh always restarts from page 1, whatever page load-more had reached.
                page = 1;
                getUserIncomeDetail();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // Example: with pages = 3 and page = 3 no request is sent and the load-more
                // indicator is just closed.
                if (page < pages) {
                    // The page is raised before the request, and the callbacks lower it again on
                    // failure, so the next load-more asks for the same page.
                    page++;
                    getUserIncomeDetail();
                } else {
                    endRefresh();
                }
            }
        });

    }
    /**
     * Closes whichever indicator matches the gesture recorded in isDropDown; it must run on every
     * outcome or the indicator keeps spinning.
     */
    private void endRefresh() {
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }
    private void initListenes(){
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_jiesuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HintAlertDialog.showHintDialog(CommissionDetailsActivity.this,"什么是结算佣金","这里的结算佣金记录是确认收货的订单佣金收益");
            }
        });

    }
    private void getUserIncomeDetail() {
        /*
        获取用户收益明细
         */
        Map<String,String> mParams=new HashMap();
        /*
        收益开始时间
         */
        mParams.put("start_time","");
        /*
        收益结束时间
         */
        mParams.put("end_time","");
        /*
        当前页码
         */
        mParams.put("page_num",String.valueOf(page));
        /*
        每页20条
         */
        mParams.put("page_size","20");

        HttpHelper.postRequest(CommissionDetailsActivity.this, "https://api.app-backend.example:10088/duoduo/app/User/getUserIncomeDetail",mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id,int resultCode) {
                LogUtil.v("getUserIncomeDetail",response);
                // The indicator is closed before the result is checked, so it also closes when
                // resultCode is not 1.
                endRefresh();
                if (resultCode == 1) {
                    if (isDropDown) {
                        // Only a refresh empties the list; a load-more keeps the existing rows and
                        // appends the new page to them.
                        mCommissionBean.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String data = jObject.getString("data");
                        JSONObject listObject = new JSONObject(data);
                        // The total page count is refreshed on each successful response and bounds
                        // the next load-more.
                        pages = listObject.getInt("pages");
                        JSONArray listarray=listObject.getJSONArray("list");
                        // With an empty list nothing is appended; after a refresh the list was
                        // already cleared, so the screen shows no rows.
                        if (listarray!=null&&listarray.length()>0){
                            for(int i=0;i<listarray.length();i++){
                                JSONObject jo=(JSONObject) listarray.get(i);
                                CommissionBean commission = new CommissionBean();
                                commission.setIncome(jo.getString("income"));
                                commission.setTime(jo.getString("time"));
                                commission.setOrder(jo.getString("order"));
                                mCommissionBean.add(commission);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        // Rows added before a parse error stay in the list, and this call makes
                        // them visible.
                        adapter.notifyDataSetChanged();
                    }

                } else if (!isDropDown) {
                    // A rejected load-more undoes the increment, for example page 3 back to 2, so
                    // the page count stays in step with the data shown.
                    page--;
                }

            }
            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                // A network failure rolls back a load-more page the same way as a rejected
                // response; a refresh keeps page 1.
                if (!isDropDown) {
                    page--;
                }
            }
        });
    }
}
