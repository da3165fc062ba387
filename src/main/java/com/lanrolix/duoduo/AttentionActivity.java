/*
 * Shows the user's favourited goods as a paged list with pull-to-refresh and load-more, and opens
 * a detail screen when an item is tapped. A refresh resets page to 1 and sets isDropDown.
 * Load-more clears isDropDown and moves page forward only while it is below the server's pages
 * count. Both then call getFavoritesList, whose callback uses isDropDown to decide whether to
 * clear goodsBeans before appending and which indicator endRefresh stops. goodsBeans is the
 * adapter's list, so every change is followed by notifyDataSetChanged.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.adapter.GoodsListRecyclerViewAdapter;
import com.lanrolix.duoduo.bean.GoodsBean;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionActivity extends BaseActivity {


    private Button bt_back;

    private RelativeLayout rl_title;

    private ListView list_goods;


    private RefreshLayout mRefreshLayout;

    private GoodsListRecyclerViewAdapter mAdapter;

    /**
     * Page number sent as page_num, starting at 1; fail lowers it again after a load-more, so a
     * retry asks for the same page.
     */
    private int page = 1;

    /**
     * True for the first load and for pull-to-refresh, false for load-more; it decides whether the
     * list is cleared and which indicator endRefresh stops.
     */
    private boolean isDropDown = true;

    /**
     * The adapter holds this same list object, so it is changed in place and never replaced.
     */
    private List<GoodsBean> goodsBeans = new ArrayList<GoodsBean>();

    private Dialog mLoadingDialog;

    /**
     * Total page count from the last successful response; it is 0 until one arrives, so an early
     * load-more only stops its indicator.
     */
    private int pages = 0;

    private LinearLayout layout_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        initViews();
        initListenes();
    }


    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rl_title);
        list_goods = (ListView) findViewById(R.id.list_goods);
        mAdapter = new GoodsListRecyclerViewAdapter(this, goodsBeans, false, false);
        list_goods.setAdapter(mAdapter);

    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(AttentionActivity.this, CommodityDetailsActivity.class);
                // position indexes goodsBeans directly, which matches the rows because the adapter
                // shows this same list.
                mIntent.putExtra("numIid", goodsBeans.get(position).numiid);
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDropDown = true;
                page = 1;
                getFavoritesList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // Example: with pages = 3 and page = 3 no request is sent and only the load-more
                // indicator is stopped.
                if (page < pages) {
                    page++;
                    getFavoritesList();
                } else {
                    endRefresh();
                }
            }
        });

        // The first load runs with isDropDown still at its initial true, so it takes the refresh
        // path.
        getFavoritesList();
    }

    /**
     * 收藏列表
     */
    private void getFavoritesList() {
        // Each request builds a new loading dialog and overwrites this field; the callbacks close
        // whichever dialog the field holds when they run.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        String url = "https://shop.example:10088/duoduo/app/User/getFavoritesList";
        Map<String, String> mParams = new HashMap<>();
        mParams.put("page_num", String.valueOf(page));
        // Each request asks for 20 items.
        mParams.put("page_size", "20");
        HttpHelper.postRequest(this, url, mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("收藏列表", response);
                endRefresh();
                if (resultCode == 1) {
                    // The list is cleared only after a successful response, so a failed refresh
                    // keeps the old items on screen.
                    if (isDropDown) {
                        goodsBeans.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    try {
                        String data = new JSONObject(response).getString("data");
                        JSONObject listObject = new JSONObject(data);
                        pages = listObject.getInt("pages");
                        JSONArray listarray = listObject.getJSONArray("list");
                        // An empty list array, on any page, hides the list and shows the no-data
                        // layout.
                        if (listarray != null && listarray.length() > 0) {
                            for (int i = 0; i < listarray.length(); i++) {
                                String goodsJson = listarray.getString(i);
                                GoodsBean bean = JsonUtils.jsonToObject(goodsJson, GoodsBean.class);
                                goodsBeans.add(bean);
                            }
                            mAdapter.notifyDataSetChanged();
                            list_goods.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else {
                            list_goods.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
                // Sits outside the result-code check, so the dialog closes for every successful
                // response whatever its code.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                // Only load-more moved page forward, so only that case is rolled back.
                if (!isDropDown) {
                    page--;
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    /**
     * Stops the indicator that matches the current request type, passing true even when called
     * from fail.
     */
    private void endRefresh() {
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }
}
