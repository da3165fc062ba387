/*
 * Shows one tab of the fan list as a lazily loaded fragment: it posts a paged request for the fans
 * of one category and fills a ListView from the JSON reply. The tab label given at construction is
 * stored in the arguments and turned into the fans_type request value in loadData. From then on
 * every fetch goes through getFans, whose callback either replaces the list on pull-down refresh
 * or appends to it on load more. The page, pages and isDropDown fields are set by the refresh
 * listeners before a request and read by the callback to decide clearing, paging back and which
 * animation to close.
 */
package com.lanrolix.duoduo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.FansActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.FansBean;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.view.RoundImageView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FansFragment extends LazyFragment {
    private ListView listView;
    private RefreshLayout mRefreshLayout;
    private CommonAdapter adapter;
    private LinearLayout layout_nodata;

    private int page = 1;//默认1
    /**
     * True for the first load and for pull-down refresh, false for load more; it decides whether a
     * reply replaces or appends rows and which animation endRefresh stops.
     */
    private boolean isDropDown = true;
    private String showType = "";//标签类别
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must stay the same list object.
     */
    private List<FansBean> dataAry = new ArrayList<FansBean>();
    /**
     * Set by loadData from showType; it stays empty if the label matches none of the three known
     * tabs.
     */
    private String fans_type = "";//请求参数
    /**
     * Total page count from the last successful reply. Load more only sends a request while page <
     * pages, so before the first reply (pages = 0) it never does.
     */
    private int pages = 0;//总页码

    private Context context;
    private FansActivity activity;

    public FansFragment() {
    }

    /**
     * Besides the fields, copies showType into the arguments bundle so that initViews can read it
     * back after the fragment is recreated; the cast requires the context to be a FansActivity.
     */
    @SuppressLint("ValidFragment")
    public FansFragment(Context context, String showType) {
        this.context = context;
        this.showType = showType;
        activity = (FansActivity) context;
        Bundle bundle = new Bundle();
        bundle.putString("showType", showType);
        setArguments(bundle);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_fans;
    }

    @Override
    public void initViews(View view) {
        context = getContext();
        showType = getArguments().getString("showType");
        layout_nodata = (LinearLayout) view.findViewById(R.id.layout_nodata);//没有数据时显示的布局
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);//刷新
        listView = (ListView) view.findViewById(R.id.list_fans);
        listView.setAdapter(adapter = new
                CommonAdapter<FansBean>(getContext(), R.layout.item_fans, dataAry) {
                    @Override
                    protected void convert(ViewHolder viewHolder, FansBean item, int position) {
                        viewHolder.setText(R.id.tv_name, item.nickname);//名字
                        // Masks the phone number by keeping the first three characters and
                        // everything from index 7, e.g. 13812345678 becomes 138****5678; the value
                        // must be at least 7 characters long.
                        viewHolder.setText(R.id.tv_content, item.mobile.substring(0, 3) + "****" + item.mobile.substring(7, item.mobile.length()));
                        RoundImageView img_avater = viewHolder.getView(R.id.img_avater);
                        GlideUtils.loadImage(getContext(), item.photo, R.drawable.imgplaceholders2,
                                R.drawable.imgplaceholders2, img_avater);//头像
                    }
                });
        //设置下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down always restarts from page 1, so the reply replaces the whole list.
                isDropDown = true;
                page = 1;
                getFans();
            }
        });
        //设置加载刷新
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // With pages = 3 and page = 3 nothing is requested and only the load-more
                // animation is closed; with page = 2, page becomes 3 and that page is fetched.
                if (page < pages) {//有数据
                    page = page + 1;
                    getFans();
                } else {
                    endRefresh();
                }
            }
        });
    }


    /**
     * 更新刷新布局中的状态
     */
    private void endRefresh() {
        if (isDropDown) {//关闭下拉
            mRefreshLayout.finishRefresh(true);
        } else {//关闭加载刷新
            mRefreshLayout.finishLoadmore(true);
        }
    }


    @Override
    public void loadData() {
        // Maps the tab label to the server's fans_type; the first load runs with isDropDown still
        // true, so it clears and fills the list like a refresh.
        if (showType.equals("全部粉丝")) {//请求参数
            fans_type = "AllFans";
        } else if (showType.equals("直属粉丝")) {
            fans_type = "DirectFans";
        } else if (showType.equals("推荐粉丝")) {
            fans_type = "RecommendFans";
        }
        getFans();
    }


    /**
     * 获取粉丝列表
     */
    private void getFans() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("fans_type", fans_type);//类别
        // page_size is fixed at 20, so pages is the server's count of 20-item pages.
        mParams.put("page_num", String.valueOf(page));//页码
        mParams.put("page_size", "20");
        HttpHelper.postRequest(context, "https://app-server.example:10088/duoduo/app/User/getFans", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("粉丝列表", response);
                // The animation is closed before the result code is checked, so it stops even when
                // the server reports failure.
                endRefresh();
                if (resultCode == 1) {
                    // Old rows are cleared only once a successful reply arrives, so a failed
                    // refresh keeps the current list on screen.
                    if (isDropDown) {//下拉刷新时清空旧数据
                        dataAry.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject object = new JSONObject(response);
                        // The data field is read as text and parsed again as an object holding
                        // pages and list.
                        String data = object.getString("data");//data
                        JSONObject listObject = new JSONObject(data);
                        pages = listObject.getInt("pages");//总页数
                        JSONArray listarray = listObject.getJSONArray("list");//数据集合
                        if (listarray != null && listarray.length() > 0) {//有数据
                            for (int i = 0; i < listarray.length(); i++) {
                                String s = listarray.getString(i);
                                // Each element is turned back into its JSON text and mapped to a
                                // FansBean through JsonUtils.
                                FansBean bean = JsonUtils.jsonToObject(s, FansBean.class);
                                dataAry.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                            listView.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // On a parse error, the rows added before the failure are still shown.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                // Undoes the increment made in onLoadmore, so the next load more asks for the same
                // page again; a failed refresh leaves page at 1.
                if (!isDropDown) {//加载失败,页码退回
                    page = page - 1;
                }
            }
        });
    }

}
