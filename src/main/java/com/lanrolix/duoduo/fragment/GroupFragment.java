/*
 * Shows one tab of the team member list, one tab per member role, as a lazily loaded fragment that
 * posts a paged request by role_id and fills a ListView. The tab label saved in the arguments
 * becomes role_id in loadData. Every fetch goes through getUserFyUserListByPage, which shows a
 * loading dialog until the reply or failure callback closes it. Tapping a row opens
 * GroupDetailsActivity with that member and the current role_id. The page, pages and isDropDown
 * fields are set by the refresh listeners and read in the callback to replace or append rows, to
 * step the page back after a failed load more, and to choose the animation endRefresh closes.
 */
package com.lanrolix.duoduo.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.GroupActivity;
import com.lanrolix.duoduo.GroupDetailsActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.GroupBean;
import com.lanrolix.duoduo.utils.DataUtils;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.view.RoundImageView;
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
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GroupFragment extends LazyFragment {
    private ListView list_order;
    private RefreshLayout mRefreshLayout;
    private CommonAdapter adapter;
    private LinearLayout layout_nodata;

    private int page = 1;//默认1
    private boolean isDropDown = true;
    private String showType = "";//标签类别
    /**
     * Backing list shared with the adapter and the click listener; it is changed in place so
     * positions stay in step with the rows.
     */
    private List<GroupBean> dataAry = new ArrayList<GroupBean>();
    private Dialog mLoadingDialog;
    /**
     * Defaults to 2, so a tab label matching none of the three roles requests role 2; it also
     * picks the level label shown on every row.
     */
    private String role_id = "2";//人物角色
    private String time = "";
    /**
     * Total page count from the last good reply; load more requests nothing while page is not
     * below it.
     */
    private int pages = 0;//总页码

    private Context context;
    private GroupActivity activity;

    public GroupFragment() {
    }

    /**
     * Stores the label in the arguments so initViews can read it back after recreation; the cast
     * requires the context to be a GroupActivity.
     */
    @SuppressLint("ValidFragment")
    public GroupFragment(Context context, String showType) {
        this.context = context;
        this.showType = showType;
        activity = (GroupActivity) context;
        Bundle bundle = new Bundle();
        bundle.putString("showType", showType);
        setArguments(bundle);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_order;
    }

    @Override
    public void initViews(View view) {
        context = getContext();
        // Reads the tab label back from the arguments rather than relying on the constructor
        // field.
        showType = getArguments().getString("showType");
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);//刷新
        layout_nodata = (LinearLayout) view.findViewById(R.id.layout_nodata);//没有数据时显示的布局
        list_order = (ListView) view.findViewById(R.id.list_order);
        list_order.setAdapter(adapter = new
                CommonAdapter<GroupBean>(getContext(), R.layout.item_group, dataAry) {
                    @Override
                    protected void convert(ViewHolder viewHolder, GroupBean item, int position) {
                        // regTime is a string of seconds since the epoch, multiplied by 1000 into
                        // the milliseconds Date expects, e.g. 1500000000 becomes 1500000000000
                        // before DataUtils formats it.
                        viewHolder.setText(R.id.tv_time, DataUtils.getDateStr(new Date(Long.parseLong(item.regTime) * 1000)));
                        TextView tv_vip = viewHolder.getView(R.id.tv_vip);//昵称
                        TextView tv_levo = viewHolder.getView(R.id.tv_levo);//这里的会员为2：运营商，3：超级会员，4：喵喵会员
                        TextView tv_mobile = viewHolder.getView(R.id.tv_mobile);//手机号
                        tv_vip.setText(item.nickname);
                        // The level label follows the fragment's role_id rather than a field of
                        // the item, so all rows of one tab share it; any value other than 2 or 3
                        // shows the third label.
                        if (role_id.equals("2")) {//为2
                            tv_levo.setText("运营商");
                        } else if (role_id.equals("3")) {//为3
                            tv_levo.setText("超级会员");
                        } else {
                            tv_levo.setText("喵喵会员");
                        }
                        tv_mobile.setText(item.mobile);//手机号
                        RoundImageView img_head = viewHolder.getView(R.id.img_head);//头像
                        GlideUtils.loadImage(getContext(), item.photo,
                                R.drawable.imgplaceholders2, R.drawable.imgplaceholders2, img_head);
                    }
                });
        //条目加监听事件
        list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataAry directly, which matches because no header view is added
                // here and the adapter is backed by this same list.
                GroupBean bean = dataAry.get(position);
                Intent intent = new Intent();
                intent.setClass(context, GroupDetailsActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires GroupBean to be Serializable; role_id goes along so the
                // details screen knows which role the member was listed under.
                bundle.putSerializable("list", bean);
                bundle.putString("role_id", role_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //设置下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down restarts at page 1 so the reply replaces the whole list.
                isDropDown = true;
                page = 1;
                getUserFyUserListByPage();
            }
        });
        //设置加载刷新
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDropDown = false;
                // With pages = 2 and page = 2 only the animation closes; with page = 1, page 2 is
                // fetched and appended.
                if (page < pages) {//有数据
                    page = page + 1;
                    getUserFyUserListByPage();
                } else {
                    endRefresh();
                }
            }
        });
    }

    @Override
    public void loadData() {
        //切换页面后重新加载数据
        adapter.notifyDataSetChanged();
        // Maps the tab label to the role_id sent to the server and used for the row labels.
        if (showType.equals("运营商")) {//请求参数
            role_id = "2";
        } else if (showType.equals("超级会员")) {
            role_id = "3";
        } else if (showType.equals("喵喵会员")) {
            role_id = "4";
        }
        getUserFyUserListByPage();
    }


    /**
     * 按角色获取团队成员列表
     */
    private void getUserFyUserListByPage() {
        // A new dialog is created for each request and kept in the shared field; the callback
        // closes whichever dialog the field holds when it runs.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(context, "加载中...");
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("page_num", String.valueOf(page));//页码
        mParams.put("page_size", "20");
        mParams.put("role_id", role_id);
        HttpHelper.postRequest(context, "https://app-server.example:10088/duoduo/app/User/getUserFyUserListByPage", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("getUserFyUserListByPage", response);
                // The animation is closed before the result code is checked, so it also stops when
                // the server reports failure.
                endRefresh();
                if (resultCode == 1) {
                    // Rows are cleared only after a successful reply, so a failed refresh keeps
                    // the old list.
                    if (isDropDown) {//下拉刷新时清空旧数据
                        dataAry.clear();
                        adapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        JSONObject listObject = new JSONObject(data);

                        JSONArray listarray = listObject.getJSONArray("list");//成员集合
                        // Here list is read before pages, so a reply without pages throws before
                        // any row of this page is added.
                        pages = listObject.getInt("pages");//总页数
                        if (listarray != null && listarray.length() > 0) {//有数据
                            for (int i = 0; i < listarray.length(); i++) {
                                String s = listarray.getString(i);
                                // Each element is turned back into JSON text and mapped to a
                                // GroupBean through JsonUtils.
                                GroupBean bean = JsonUtils.jsonToObject(s, GroupBean.class);
                                dataAry.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                            list_order.setVisibility(View.VISIBLE);
                            layout_nodata.setVisibility(View.GONE);
                        } else {
                            // Any empty reply, even on a later page, hides the list and shows the
                            // no-data layout.
                            list_order.setVisibility(View.GONE);
                            layout_nodata.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // On a parse error the list is redrawn with whatever rows it already
                        // holds.
                        adapter.notifyDataSetChanged();
                    }
                }
                // The dialog is closed whatever the result code, after the list has been updated.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                endRefresh();
                if (!isDropDown) {//加载失败,页码退回
                    // Undoes the increment from onLoadmore so the next load more retries the same
                    // page.
                    page = page - 1;
                }
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }

    /**
     * 更新刷新布局中的状态
     */
    private void endRefresh() {
        // Closes only the animation of the gesture that started the request, as recorded in
        // isDropDown.
        if (isDropDown) {//关闭下拉
            mRefreshLayout.finishRefresh(true);
        } else {//关闭加载刷新
            mRefreshLayout.finishLoadmore(true);
        }
    }
}
