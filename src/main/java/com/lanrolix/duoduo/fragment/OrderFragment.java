/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders for one status tab. The tab
 * label given at construction is saved in the arguments bundle, mapped to a numeric status in
 * loadData, and sent with the current page number by getOrderByUser. A success either replaces the
 * rows (first load or pull-down) or appends to them (load more), and the adapter draws each row by
 * parsing that order's JSON string. The fields page, pages and isDropDown are shared by the
 * refresh listeners, the request callbacks and endRefresh, so isDropDown and page must be set
 * before each request is sent.
 */
package com.lanrolix.duoduo.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.OrderActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.StateBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OrderFragment extends LazyFragment {
    /**
     * Tab label; loadData compares it with fixed strings to pick the status code.
     */
    private String showType = "";
    private ListView list_order;
    private CommonAdapter adapter;
    /**
     * The adapter holds this same list, so rows change only by mutating it and then calling
     * notifyDataSetChanged.
     */
    private List<StateBean> dataAry = new ArrayList<>();
    private LinearLayout layout_nodata;
    private RefreshLayout mRefreshLayout;//刷新
    /**
     * One-based page number sent as page_num; reset to 1 on pull-down and raised by one for each
     * load more.
     */
    private int page = 1;
    /**
     * True for the first load and for pull-down, false for load more. It decides whether results
     * replace or append, which finish call endRefresh makes, and whether a failure steps page
     * back.
     */
    private boolean isDropDown = true;
    private String status = "0";
    /**
     * Sent as create_time and stays empty in this class.
     */
    private String time = "";
    /**
     * Total page count from the last successful response; it stays 0 until then, so a load more
     * before the first success only stops the footer.
     */
    private int pages = 0;
    private Context context;
    public OrderFragment() {
    }

    @SuppressLint("ValidFragment")
    public OrderFragment(Context context, String showType) {
        // The context must be an OrderActivity, or the cast below throws ClassCastException.
        this.context = context;
        this.showType = showType;
        activity=(OrderActivity)context;
        // The label also goes into the arguments because a fragment recreated through the
        // no-argument constructor has only the bundle; initViews reads it back from there.
        Bundle bundle = new Bundle();
        bundle.putString("showType", showType);
        setArguments(bundle);
    }

    private OrderActivity activity;
    private Dialog mLoadingDialog;

    @Override
    public int getLayout() {
        return R.layout.fragment_order;
    }


    @Override
    public void initViews(View view) {
        // Both values are read again from the framework, because the constructor fields are unset
        // after a recreation.
        context = getContext();
        showType = getArguments().getString("showType");
        mRefreshLayout =  view.findViewById(R.id.refreshLayout);
        layout_nodata= view.findViewById(R.id.layout_nodata);
        list_order = view.findViewById(R.id.list_order);
        // The adapter is stored so the request callbacks can call notifyDataSetChanged on it.
        list_order.setAdapter(adapter = new CommonAdapter<StateBean>(getContext(), R.layout.item_order, dataAry) {
            @Override
            protected void convert(ViewHolder viewHolder, StateBean item, int position) {
                TextView tv_name = viewHolder.getView(R.id.tv_name);
                TextView tv_create_time = viewHolder.getView(R.id.tv_create_time);
                TextView tv_get_time = viewHolder.getView(R.id.tv_get_time);
                TextView tv_order_num = viewHolder.getView(R.id.tv_order_num);
                TextView tv_commission_money = viewHolder.getView(R.id.tv_commission_money);
                TextView tv_pay_price = viewHolder.getView(R.id.tv_pay_price);
                ImageView img_logo=viewHolder.getView(R.id.img_logo);
                try {
                    // The order is kept as a raw JSON string and parsed again on every bind. A
                    // missing key throws JSONException, which is printed, and the fields after it
                    // are not set for this bind.
                    JSONObject jsonObject = new JSONObject(item.getOrder());
                    tv_name.setText(jsonObject.getString("productInfo"));
                    // createTime is in seconds and is scaled to milliseconds for Date; for example
                    // "1500" becomes 1500000 ms.
                    tv_create_time.setText("创建日:" + DataUtils.getDateMinuteStr(new Date(Long.parseLong(jsonObject.getString("createTime")) * 1000)));
                    tv_get_time.setText( "结算日:" );
                    tv_order_num.setText("订单号:" + jsonObject.getString("orderNum"));
                    tv_commission_money.setText("预估佣金¥" + item.getIncome());
                    tv_pay_price.setText("消费金额¥" + jsonObject.getString("payPrice"));
                    // org.json returns the text "null" for a JSON null, so a null coupon gets the
                    // placeholder. Otherwise the coupon string is parsed as its own object, and
                    // its pic URL is loaded with the placeholder used both while loading and on
                    // error.
                    if (  jsonObject.getString("coupon").equals("null"))
                        img_logo.setImageResource(R.drawable.imgplaceholders2);
                    else {
                        JSONObject jobj=new JSONObject(jsonObject.getString("coupon"));
                        String url =jobj.getString("pic");
                        GlideUtils.loadImage(getContext(), url, R.drawable.imgplaceholders2, R.drawable.imgplaceholders2, img_logo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Setting isDropDown and page 1 makes the success handler clear the old rows
                // before it adds the fresh first page.
                isDropDown = true;
                page = 1;
                getOrderByUser();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                isDropDown = false;
                // Only asks for the next page while one remains; for example, with page 3 and
                // pages 3 it just ends the footer animation.
                if (page < pages) {
                    page += 1;
                    getOrderByUser();
                } else {
                    endRefresh();
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Label to status: "全部" gives 0, "已付款" gives 1, "已结算" gives 2, and any other label gives
        // 3.
        if (showType.equals("全部"))
            status = "0";
        else if (showType.equals("已付款"))
            status = "1";
        else if (showType.equals("已结算"))
            status = "2";
        else
            status = "3";
        getOrderByUser();
    }

    private void getOrderByUser() {
        // Each request makes a new dialog and stores it here, and the callback closes whatever
        // this field holds at that moment.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(context, "加载中...");
        Map<String, String> mParams = new HashMap<>();
        mParams.put("page_num", String.valueOf(page));
        // Fixed page size of 20 rows per request.
        mParams.put("page_size", "20");
        mParams.put("status", status);
        mParams.put("create_time", time);
        HttpHelper.postRequest(context, "https://api.example:10088/duoduo/app/Order/getOrderByUser", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("订单列表", response);
                // The animation is stopped before parsing, so it ends even when the body is bad or
                // resultCode is not 1.
                endRefresh();
                if (resultCode == 1) {
                    // Rows are cleared only on refresh, so load more appends to the rows already
                    // shown.
                    if (isDropDown) {
                        dataAry.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        String data = new JSONObject(response).getString("data");
                        JSONObject listObject = new JSONObject(data);
                        JSONArray listarray = listObject.getJSONArray("list");
                        // Updated on each success so the load-more guard uses the latest total.
                        pages=listObject.getInt("pages");
                        if (listarray!=null&&listarray.length()>0)
                        {
                            for (int index = 0; index < listarray.length(); index++) {
                                JSONObject jo = (JSONObject) listarray.get(index);
                                StateBean order = new StateBean();
                                order.setIncome(jo.getString("income"));
                                order.setOrder(jo.getString("order"));
                                dataAry.add(order);
                            }
                            adapter.notifyDataSetChanged();
                            list_order.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else{
                            list_order.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // After a parse error the adapter is still notified, so rows already
                        // cleared for a refresh disappear from the screen.
                        adapter.notifyDataSetChanged();
                    }
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                // A failed load more steps page back. For example, going from 2 to 3 and failing
                // leaves 2, so the next attempt asks for page 3 again.
                if (!isDropDown)
                    page -= 1;
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    private void endRefresh() {
        // Finishes whichever animation started the request, chosen by isDropDown as it is when the
        // callback runs.
        if (isDropDown)
            mRefreshLayout.finishRefresh(true);
        else {
            mRefreshLayout.finishLoadmore(true);
        }
    }
}
