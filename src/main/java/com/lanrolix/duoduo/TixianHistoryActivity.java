/*
 * Shows the user's paged withdrawal history in a pull-to-refresh list. onCreate fetches page 1. A
 * pull-down resets to page 1, and a pull-up requests the next page while page < pages.
 * getCashMoneyList posts page_num and page_size and parses the server's "pages" count and "list"
 * array into tixianlist, which the adapter renders. The isDropDown flag is shared by the
 * listeners, the response handler and endRefresh. It decides whether a response replaces or
 * extends the list, and which spinner to stop.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.bean.TiXianBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.StatusBarUtil;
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

/**
 * 提现历史
 *
 */

public class TixianHistoryActivity extends BaseActivity implements View.OnClickListener {
    private RefreshLayout mRefreshLayout;
    private Button bt_back;
    private ListView list_history;
    private LinearLayout layout_nodata;
    private RelativeLayout rl_title;//顶部窗口
    private CommonAdapter adapter;
    private Dialog mLoadingDialog;
    /**
     * Total page count reported by the last successful response. It starts at 0, so a pull-up
     * before any response succeeds only ends the spinner.
     */
    private int pages = 0;
    /**
     * 1-based page number sent as page_num. The refresh listener resets it to 1, and the load-more
     * listener advances it.
     */
    private int page = 1;
    /**
     * True for the first load and for pull-down refreshes, false for pull-up loads. It is read
     * when a response arrives, so it must be set before getCashMoneyList is called.
     */
    private boolean isDropDown = true;
    /**
     * Backing list passed to the adapter by reference. It is changed in place, followed by
     * notifyDataSetChanged, and never replaced.
     */
    private List<TiXianBean> tixianlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_histry);
        initViews();
        initListenes();
        getCashMoneyList();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        //沉浸式状态栏，标题栏留出状态栏高度
        StatusBarUtil.immersive(this);
        // Pads the title bar by the status bar height so it is not drawn under the immersive
        // status bar.
        StatusBarUtil.setPaddingSmart(this, rl_title);
        list_history = (ListView) findViewById(R.id.list_history);
        list_history.setAdapter(adapter = new CommonAdapter<TiXianBean>(TixianHistoryActivity.this, R.layout.item_listtixian, tixianlist) {
            @Override
            protected void convert(ViewHolder viewHolder, final TiXianBean item, final int position) {
                // time holds epoch seconds as text. Multiplying by 1000 gives the milliseconds
                // Date expects, so "1500000000" becomes 1500000000000 ms.
                viewHolder.setText(R.id.tv_time, DataUtils.getDateTimeStr(new Date(Long.parseLong(item.time) * 1000l)));
                viewHolder.setText(R.id.tv_cash_money, "金额: ¥" + item.money);
                TextView tv_money = viewHolder.getView(R.id.tv_money);
                // A JSON null read through getString arrives as the text "null", so this branch
                // covers records with no finance result yet.
                if (item.tx_finance.equals("null")) {
                    tv_money.setText("提现中");
                } else {
                    JSONObject js = null;
                    try {
                        js = new JSONObject(item.tx_finance);
                        // txStatus "1" shows a success label. "0" shows the server's description
                        // text instead.
                        if ((js.getString("txStatus")).equals("1")) {
                            tv_money.setText("提现成功");
                        } else if ((js.getString("txStatus")).equals("0")) {
                            tv_money.setText(js.getString("description"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDropDown = true;
                page = 1;
                getCashMoneyList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // Example: with pages = 3 and page = 3, no request is sent and only the load-more
                // spinner is stopped.
                if (page < pages) {
                    page += 1;
                    getCashMoneyList();
                } else {
                    endRefresh();
                }
            }
        });
    }

    private void initListenes() {
        bt_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                TixianHistoryActivity.this.finish();
                break;
            default:
                break;

        }
    }

    /**
     * 获取用户提现记录
     */
    private void getCashMoneyList() {
        // A new loading dialog is created for every request. Both the success and fail callbacks
        // close it.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(TixianHistoryActivity.this, "加载中...");
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("page_num", String.valueOf(page));
        // Fixed page size of 20 records per request.
        mParams.put("page_size", "20");
        HttpHelper.postRequest(TixianHistoryActivity.this, "https://app-server.example:10088/duoduo/app/User/getCashMoneyList", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("getCashMoneyList", response);
                // Stops the spinner before parsing, so it ends even if the response is unusable.
                endRefresh();
                if (resultCode == 1) {
                    // Page 1 replaces the current records, while later pages are appended below
                    // them.
                    if (isDropDown) {
                        tixianlist.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        String data = json.getString("data");
                        JSONObject listObject = new JSONObject(data);
                        // The server's page count is stored for the next load-more check.
                        pages = listObject.getInt("pages");
                        JSONArray listarray = listObject.getJSONArray("list");
                        if (listarray != null && listarray.length() > 0) {
                            for (int i = 0; i < listarray.length(); i++) {
                                JSONObject jo = (JSONObject) listarray.get(i);
                                TiXianBean record = new TiXianBean();
                                record.setId(jo.getString("id"));
                                record.setMoney(jo.getString("money"));
                                record.setTime(jo.getString("time"));
                                record.setTx_finance(jo.getString("tx_finance"));
                                tixianlist.add(record);
                            }
                            adapter.notifyDataSetChanged();
                            list_history.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else {
                            list_history.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    /**
     * Stops the pull-down spinner or the load-more spinner, chosen by isDropDown. The first load
     * counts as a pull-down.
     */
    private void endRefresh() {
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }

}
