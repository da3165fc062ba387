/*
 * Shows a paged list of commission records for the group id held in MyApplication.groupid, using a
 * plain support Fragment rather than the lazy base. onCreateView inflates the layout, wires the
 * list and the refresh listeners, and fetches page 1 right away. Every later fetch also goes
 * through getIncomeDetailByUser. The page, pages and isDropDown fields are set by the refresh
 * listeners before a request and read by the response callback to decide whether to replace or
 * append rows, whether to step the page back, and which refresh animation endRefresh closes.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.MyApplication;
import com.lanrolix.duoduo.OrderActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.CommissionBean;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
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

/*
 *   团队佣金 列表
 * */
public class GroupFinanceFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initViews looks up every child through it, so it must be
     * assigned before initViews runs.
     */
    private View rootView;
    private CommonAdapter adapter;
    private ListView list_order;
    private String showType = "";
    private RefreshLayout mRefreshLayout;
    private Context context;
    private String user_id;
    private OrderActivity activity;
    private Dialog mLoadingDialog;
    /**
     * Backing list handed to the adapter; rows are added and cleared in place so the adapter keeps
     * reading the same list.
     */
    private List<CommissionBean> dataAry = new ArrayList<CommissionBean>();

    private LinearLayout layout_nodata;

    /**
     * 1-based number of the last requested page; reset to 1 on pull-down and stepped back by one
     * when a load more fails.
     */
    private int page = 1;//默认1
    /**
     * True for the first load and for pull-down, false for load more; it decides replace versus
     * append and which animation to stop.
     */
    private boolean isDropDown = true;
    /**
     * Total page count from the last good reply; while it is 0, load more sends no request.
     */
    private int pages = 0;//总页码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_finance, container, false);
        // initViews must run first, because the fetch started in initListenes uses the adapter and
        // the views that initViews sets up.
        initViews();
        initListenes();
        return rootView;
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);//刷新
        layout_nodata = (LinearLayout) rootView.findViewById(R.id.layout_nodata);//没有数据时显示的布局
        list_order = (ListView) rootView.findViewById(R.id.list_order);
        list_order.setAdapter(adapter = new CommonAdapter<CommissionBean>(getContext(), R.layout.item_commissions, dataAry) {
            @Override
            protected void convert(ViewHolder viewHolder, CommissionBean item, int position) {
                // Income is shown as received with a currency sign in front, e.g. 12.50 becomes
                // ¥12.50.
                viewHolder.setText(R.id.tv_income, "¥" + item.income + "");
                viewHolder.setText(R.id.tv_time, item.time);
                TextView tv_fUserType = viewHolder.getView(R.id.tv_fUserType);
                try {
                    // The order field holds JSON text whose productInfo value fills this view; on
                    // a parse error the view keeps whatever text it already had.
                    JSONObject json = new JSONObject(item.order);
                    tv_fUserType.setText(json.getString("productInfo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //条目点击事件
        list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        //设置下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down restarts at page 1 so the reply replaces all rows.
                isDropDown = true;
                page = 1;
                getIncomeDetailByUser();//请求数据
            }
        });
        //设置加载刷新
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // With pages = 4 and page = 4 only the animation is closed; with page = 3, page 4
                // is requested.
                if (page < pages) {//有数据
                    page = page + 1;
                    getIncomeDetailByUser();
                } else {
                    endRefresh();
                }
            }
        });
    }

    /**
     * 参数初始化
     */
    private void initListenes() {
        // Only starts the first fetch; isDropDown is still true, so this load fills the list like
        // a refresh.
        getIncomeDetailByUser();
    }


    /**
     * 获取佣金明细列表
     */
    private void getIncomeDetailByUser() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("page_num", String.valueOf(page));//页码
        mParams.put("page_size", "20");
        // The list follows whichever group id is set in MyApplication when the request is made.
        mParams.put("user_id", MyApplication.groupid);//用户ID
        HttpHelper.postRequest(context, "https://app-server.example:10088/duoduo/app/User/getIncomeDetailByUser_id", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("getIncomeDetailByUser_id", response);
                // Closes the animation before checking the result code, so it stops on a
                // server-side failure as well.
                endRefresh();
                if (resultCode == 1) {
                    // Old rows are dropped only after a successful reply, so a failed refresh
                    // keeps the current list.
                    if (isDropDown) {//下拉刷新时清空旧数据
                        dataAry.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        JSONObject listObject = new JSONObject(data);
                        // pages is read before the list, so load more can use the new total even
                        // if parsing the rows fails later.
                        pages = listObject.getInt("pages");//总页数

                        JSONArray listarray = listObject.getJSONArray("list");//佣金明细数组
                        if (listarray != null && listarray.length() > 0) {//有数据
                            for (int i = 0; i < listarray.length(); i++) {
                                // Each element is read field by field; a missing income, time or
                                // order key throws into the catch and keeps the rows added so far.
                                JSONObject jo = (JSONObject) listarray.get(i);
                                CommissionBean commission = new CommissionBean();
                                commission.setIncome(jo.getString("income"));
                                commission.setTime(jo.getString("time"));
                                commission.setOrder(jo.getString("order"));
                                dataAry.add(commission);
                            }
                            adapter.notifyDataSetChanged();
                            list_order.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else {
                            // Any empty reply, including an empty later page, swaps the list for
                            // the no-data layout.
                            list_order.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // After a parse error, the partly filled list is still redrawn.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                // Reverses the increment from onLoadmore, so the same page is asked for again next
                // time.
                if (!isDropDown) {//加载失败,页码退回
                    page = page - 1;
                }
            }
        });
    }

    /**
     * 更新刷新布局中的状态
     */
    private void endRefresh() {
        // Relies on isDropDown still holding the value set for the request that just ended.
        if (isDropDown) {//关闭下拉
            mRefreshLayout.finishRefresh(true);
        } else {//关闭加载刷新
            mRefreshLayout.finishLoadmore(true);
        }
    }
}
