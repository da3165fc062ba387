/*
 * Shows the paged announcements list with pull-to-refresh and load-more. Page 1 is fetched when
 * the view is created and on every refresh, and load-more asks for the next page only while page
 * is below the server-reported pages. Each successful response either replaces the list (refresh)
 * or appends to it (load-more), as isDropDown says. Because one flag drives both the list handling
 * and which spinner stops, it must be set before each request. Tapping a row opens its details
 * with the whole bean as an extra.
 */
package com.lanrolix.duoduo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanrolix.duoduo.NoticeDetailsActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.NoviceBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * tab --> 公告: the announcements list.
 */
public class NewsFragment extends Fragment {
    private View rootView;
    private ListView list_novice;
    private RelativeLayout rl_title;
    private RefreshLayout mRefreshLayout;
    /**
     * This backing list is shared by reference with the adapter, changed in place, and followed by
     * notifyDataSetChanged.
     */
    private List<NoviceBean> list = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * pages is set from each successful response, and while it stays 0 no load-more request is
     * sent.
     */
    private int pages = 0; // 全部页码数
    private int page = 1; // 当前页码数
    /**
     * This flag decides whether a response clears the list first and which indicator endRefresh
     * stops.
     */
    private boolean isDropDown = true;// 是否是下拉刷新

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        initViews();
        // The first request runs with isDropDown true and page 1, so it clears and fills the list.
        getMessageByUser();
        return rootView;
    }

    private void initViews() {
        rl_title = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        StatusBarUtil.immersive(getActivity());
        StatusBarUtil.setPaddingSmart(getActivity(), rl_title);
        list_novice = (ListView) rootView.findViewById(R.id.list_novice);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);

        list_novice.setAdapter(adapter = new CommonAdapter<NoviceBean>(getContext(), R.layout.item_novice, list) {
            @Override
            protected void convert(ViewHolder viewHolder, NoviceBean item, int position) {
                // item.time is decimal seconds, turned into milliseconds for Date, and a value
                // that is not numeric makes parseLong throw.
                viewHolder.setText(R.id.tv_time, DataUtils.getDateStr(new Date(Long.parseLong(item.time) * 1000)));
                ImageView img_logo = viewHolder.getView(R.id.img_logo);
                GlideUtils.loadImage(mContext, item.photo, R.drawable.imgplaceholders2, R.drawable.imgplaceholders2, img_logo);
            }
        });

        list_novice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), NoticeDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The ListView position is used directly as the list index, which matches only
                // while the list has no header views.
                bundle.putSerializable("nbean", list.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDropDown = true;
                // A refresh always restarts at page 1 so the cleared list is refilled from the
                // top.
                page = 1;
                getMessageByUser();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // With pages 3, loading more from page 2 requests page 3, while loading more from
                // page 3 only stops the spinner.
                if (page < pages) {
                    page++;
                    getMessageByUser();
                } else {
                    endRefresh();
                }
            }
        });
    }

    /**
     * Stops whichever indicator matches the current mode. It is called on success, on failure, and
     * when no pages remain.
     */
    private void endRefresh() {
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }

    /**
     * 公告通知
     */
    private void getMessageByUser() {
        Map<String, String> mParams = new HashMap<>();
        // page_num counts from 1.
        mParams.put("page_num", String.valueOf(page));
        mParams.put("page_size", "20");
        HttpHelper.postRequest(getContext(), "https://api.shop.example:10088/duoduo/app/Message/getMessageByUser", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("getMessageByUser", response);
                // This runs before the result code is checked, so the indicator stops even when
                // resultCode is not 1.
                endRefresh();
                if (resultCode == 1) {
                    if (isDropDown) {
                        // The list is cleared only after a successful result, so a failed refresh
                        // keeps the old rows.
                        list.clear();
                    }
                    try {
                        // "data" holds JSON text itself, so it is parsed a second time to reach
                        // "pages" and "list".
                        JSONObject listObject = new JSONObject(new JSONObject(response).getString("data"));
                        pages = listObject.getInt("pages");
                        JSONArray listarray = listObject.getJSONArray("list");
                        for (int i = 0; i < listarray.length(); i++) {
                            list.add(JsonUtils.jsonToObject(listarray.getString(i), NoviceBean.class));
                        }
                        // The adapter is notified once, after all rows of the page are added.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // On a network failure only the indicator stops, and list and pages stay as they
                // were.
                endRefresh();
            }
        });
    }
}
