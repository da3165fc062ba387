/*
 * Shows a user's orders in a pull-to-refresh list, fetched twenty per page by a POST request.
 * onCreateView builds the views and then starts the first fetch. Pull-down goes back to page one,
 * and pull-up asks for the next page until the server's page count is reached. The fields page,
 * pages and isDropDown are shared by the listeners, the request callback and endRefresh.
 * isDropDown decides whether a response replaces or extends dataAry, and which refresh indicator
 * is closed.
 */
package com.lanrolix.duoduo.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.MyApplication;
import com.lanrolix.duoduo.OrderActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.StateBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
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

public class GroupOrderFragment extends Fragment {

    private View rootView;

    private RefreshLayout mRefreshLayout;
    private CommonAdapter adapter;

    private Context context;

    private LinearLayout layout_nodata;

    private ListView list_order;
    private OrderActivity activity;
    private String showType = "";

    private String user_id;

    private Dialog mLoadingDialog;

    /**
     * Backing list handed to the adapter, so it is changed in place and then notifyDataSetChanged
     * is called.
     */
    private List<StateBean> dataAry = new ArrayList<StateBean>();

    /**
     * 1-based number sent as page_num; the refresh and load-more listeners move it, and a failed
     * load-more rolls it back.
     */
    private int page = 1;

    /**
     * True for the first load and for pull-to-refresh, false for load-more; the asynchronous
     * callback and endRefresh read it later, so it reflects the most recent gesture.
     */
    private boolean isDropDown = true;

    /**
     * Total page count from the last parsed response; it stays 0 until then, so a load-more before
     * any reply just closes the loader.
     */
    private int pages = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_order, container, false);
        // initViews must run first, since the fetch started by initListenes uses adapter,
        // list_order and mRefreshLayout, which initViews assigns.
        initViews();
        initListenes();
        return rootView;
    }

    private void initViews() {
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        layout_nodata = (LinearLayout) rootView.findViewById(R.id.layout_nodata);

        list_order = (ListView) rootView.findViewById(R.id.list_order);
        list_order.setAdapter(adapter = new CommonAdapter<StateBean>(getContext(), R.layout.item_order, dataAry) {
            @Override
            protected void convert(ViewHolder viewHolder, final StateBean item, final int position) {
                TextView tv_name =(TextView)viewHolder.getView(R.id.tv_name);
                TextView tv_create_time = (TextView)viewHolder.getView(R.id.tv_create_time);
                TextView tv_get_time = (TextView)viewHolder.getView(R.id.tv_get_time);
                TextView tv_order_num = (TextView)viewHolder.getView(R.id.tv_order_num);
                TextView tv_commission_money = (TextView)viewHolder.getView(R.id.tv_commission_money);
                TextView tv_pay_price =(TextView)viewHolder.getView(R.id.tv_pay_price);
                ImageView img_logo = (ImageView)viewHolder.getView(R.id.img_logo);
                try {
                    // item.getOrder() holds the order as JSON text, parsed again each time a row
                    // is bound.
                    JSONObject jsonObject = new JSONObject(item.getOrder());
                    tv_name.setText(jsonObject.getString("productInfo"));
                    // timestamps are sent in seconds
                    tv_create_time.setText("创建日:"+ DataUtils.getDateMinuteStr(new Date(Long.parseLong(jsonObject.getString("createTime"))*1000)));
                    tv_get_time.setText("结算日:"+DataUtils.getDateMinuteStr(new Date(Long.parseLong(jsonObject.getString("getTime"))*1000)));
                    tv_order_num.setText("订单号:"+jsonObject.getString("orderNum"));
                    tv_commission_money.setText("预估佣金¥"+item.getIncome());
                    tv_pay_price.setText("消费金额¥"+jsonObject.getString("payPrice"));

                    // org.json reads a JSON null as the string "null", so an order without a
                    // coupon gets the placeholder image; otherwise coupon is read as text, parsed
                    // again, and its pic field gives the image URL.
                    if(jsonObject.getString("coupon").equals("null")){
                        img_logo.setImageResource(R.drawable.imgplaceholders2);
                    }
                    else{
                        JSONObject couponjson = new JSONObject(jsonObject.getString("coupon"));
                        String imgurl = couponjson.getString("pic");
                        GlideUtils.loadImage(getContext(),imgurl,R.drawable.imgplaceholders2,R.drawable.imgplaceholders2,img_logo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts again from page one; dataAry is cleared only when the response
                // arrives, so the old rows stay visible until then.
                isDropDown = true;
                page = 1;
                getOrderByUser();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // Example: with pages = 3 and page = 2, page becomes 3 and is fetched; at page = 3
                // the loader is just closed.
                if (page < pages) {
                    page++;
                    getOrderByUser();
                } else {
                    endRefresh();
                }
            }
        });

    }

    private void initListenes() {
        getOrderByUser();
    }

    private void getOrderByUser(){
        Map<String, String> mParams = new HashMap<>();
        mParams.put("page_num", String.valueOf(page));
        mParams.put("page_size","20");
        mParams.put("user_id", MyApplication.groupid);
        HttpHelper.postRequest(context, "https://api.example:10088/duoduo/app/Order/getOrderByUser_id", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("订单列表",response);
                // The indicator is closed before the result is checked, so it also stops when
                // resultCode is not 1; in that case the list is left unchanged.
                endRefresh();
                if(resultCode==1){
                    // A refresh replaces the list, so old rows are dropped before the new page is
                    // appended.
                    if (isDropDown){
                        dataAry.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // data is read as text and parsed again; it must hold both list and pages,
                        // or the catch below is reached.
                        String data = jsonObject.getString("data");
                        JSONObject listObject = new JSONObject(data);
                        JSONArray listarray = listObject.getJSONArray("list");
                        pages = listObject.getInt("pages");

                        // An empty page hides the list and shows the no-data layout.
                        if(listarray != null && listarray.length() > 0){
                            for (int i = 0; i < listarray.length(); i++) {
                                JSONObject jo = (JSONObject) listarray.get(i);
                                StateBean order = new StateBean();
                                order.setIncome(jo.getString("income"));
                                // The order field is kept as raw JSON text; convert parses it for
                                // each row.
                                order.setOrder(jo.getString("order"));
                                dataAry.add(order);
                            }
                            adapter.notifyDataSetChanged();
                            list_order.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else {
                            list_order.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // On a parse error the adapter is still notified, so a list cleared above
                        // is redrawn empty.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                // A failed load-more steps back, so the next one asks for the same page again.
                if (!isDropDown) {
                    page--;
                }
            }
        });
    }

    /**
     * Closes whichever indicator the last gesture opened, always reporting success; isDropDown
     * must still hold the value set when the request started.
     */
    private void endRefresh(){
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }
}
