/*
 * Lists questions fetched by paged POST requests and opens ProblemDetailsActivity for a tapped
 * one. The listeners and the response callback share page, pages and isDropDown. The callback
 * replaces the list on refresh and appends to it on load-more. Each request also opens a loading
 * dialog that either callback closes, and an empty page swaps the list for a no-data layout.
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
import com.lanrolix.duoduo.bean.ProblemBeam;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemActivity extends BaseActivity {

    private Button bt_back;
    private RelativeLayout rl_title;
    private ListView list_problem;
    /**
     * Backing list for pAdapter. It is cleared on refresh and appended to on load-more.
     */
    private List<ProblemBeam> pBeans = new ArrayList<>();
    private CommonAdapter pAdapter;
    private RefreshLayout mRefreshLayout;
    private LinearLayout layout_nodata;
    /**
     * 1-based page number sent as page_num. It is reset on refresh and raised on load-more.
     */
    private int page = 1;
    /**
     * Total page count from data.pages. It stays 0 until the first successful response, so a
     * load-more before then only closes the indicator.
     */
    private int pages = 0;
    private boolean isDropDown = true;
    /**
     * Reassigned on every getQuestionList call and closed in both the success and fail callbacks.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem);
        initViews();
        initListenes();
        // The first load uses page 1 with isDropDown true.
        getQuestionList();
    }

    private void initViews() {
        bt_back = (Button) findViewById(R.id.bt_back);
        layout_nodata = (LinearLayout)findViewById(R.id.layout_nodata);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this,rl_title);
        list_problem = (ListView) findViewById(R.id.list_problem);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        list_problem.setAdapter(pAdapter = new CommonAdapter<ProblemBeam>(this,R.layout.item_problem,pBeans) {
            @Override
            protected void convert(ViewHolder viewHolder, ProblemBeam item, int position) {
                // Rows show only the question text. The answer appears on the detail screen.
                viewHolder.setText(R.id.tv_name, item.question) ;
            }
        });
        list_problem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProblemBeam pbean = pBeans.get(position);
                Intent intent = new Intent();
                // 实体对象通过Bundle序列化后传给详情页
                Bundle bundle = new Bundle();
                // ProblemDetailsActivity reads the bean under this same "pbean" key.
                bundle.putSerializable("pbean",pbean);
                intent.setClass(ProblemActivity.this,ProblemDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initListenes() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDropDown = true;
                page = 1;
                getQuestionList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // The next page is requested only while page is below pages. For example, with
                // pages 2 and page 2 no request is sent and the load-more indicator closes.
                if (page<pages){
                    page = page+1;
                    getQuestionList();
                }else {
                    endRefresh();
                }
            }
        });
    }

    private void getQuestionList() {
        // The dialog is created before the request so that it is on screen while the request runs.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Map<String,String> mParams = new HashMap<>();
        mParams.put("page_num",String.valueOf(page));
        mParams.put("page_size","20");
        HttpHelper.postRequest(this, "https://backend.example:10088/duoduo/app/Message/getQuestionList", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("常见问题列表",response);
                // The indicator is closed before resultCode is checked.
                endRefresh();
                if (resultCode == 1) {
                    if (isDropDown){
                        pBeans.clear();
                        pAdapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject jo = new JSONObject(response);
                        // data is read as text and parsed again to reach pages and list.
                        String data = jo.getString("data");
                        JSONObject listObject = new JSONObject(data);
                        pages = listObject.getInt("pages");
                        JSONArray listarray = listObject.getJSONArray("list");
                        // An empty page hides the ListView and shows layout_nodata. A non-empty
                        // page does the reverse.
                        if (listarray!=null&&listarray.length()>0){
                            for (int i = 0; i < listarray.length(); i++) {
                                String s = listarray.getString(i);
                                ProblemBeam bean = JsonUtils.jsonToObject(s, ProblemBeam.class);
                                pBeans.add(bean);
                            }
                            pAdapter.notifyDataSetChanged();
                            list_problem.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        }else {
                            list_problem.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A parse failure keeps any entries already added and refreshes the view.
                        pAdapter.notifyDataSetChanged();
                    }
                }
                // The dialog is closed after handling, whatever resultCode is.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                endRefresh();
                // A failed load-more rolls back the page increment, so retrying asks for the same
                // page.
                if (!isDropDown){
                    page = page-1;
                }
            }
        });
    }

    /**
     * Finishes the refresh or load-more indicator according to isDropDown. It is called on every
     * response path and when no further page exists.
     */
    private void endRefresh(){
        if (isDropDown){
            mRefreshLayout.finishRefresh(true);
        }else {
            mRefreshLayout.finishLoadmore(true);
        }
    }
}
