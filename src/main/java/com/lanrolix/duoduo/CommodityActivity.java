/*
 * Shows a paged list of goods fetched by POST from a URL passed in the launching Intent, in either
 * a two-column grid or a one-column list over one shared goodsBeans list. onCreate reads the
 * Intent extras, builds the views and listeners, then requests page 1. Every later fetch goes
 * through getCouponByCid with the current url, cid, type and value fields. The sort tabs, the
 * popup sort menu, the coupon switch, pull-to-refresh and load-more each set type, value, page and
 * isDropDown before calling it, and the response handler either replaces or appends to goodsBeans
 * depending on isDropDown. Tapping an item opens the detail screen when a "userinfo" preference
 * exists, and otherwise opens the login screen for a result.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.adapter.GoodsListRecyclerViewAdapter;
import com.lanrolix.duoduo.bean.GoodsBean;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.NetWorkUtils;
import com.lanrolix.duoduo.utils.PopupWindowUtil;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.SwitchView;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.zhy.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommodityActivity extends BaseActivity {
    private ListView list_goods;
    private Button bt_back,btn_totop;
    private TextView tv_title,tv_synthesize,tv_pic,tv_sales;
    private LinearLayout layout_nodata,layout_cut,layout_synthesize,layout_pic,layout_sales;
    private RelativeLayout rl_title,rl_youhuijuan;
    private GridView lk_gridview;
    private LinearLayout layoput_menu;
    private ImageView img_cut,iv_synthesize,iv_pic,iv_sales;
    private View view_synthesize,view_pic,view_sales;
    private SwitchView sv_line;
    private PopupWindow mPopupWindow,mPopWindow;
    private Dialog mLoadingDialog;
    private RefreshLayout mRefreshLayout;
    /**
     * Backing data for whichever adapter updateLayout last created, and the list both item-click
     * listeners index with the clicked position. It is cleared and refilled in place and never
     * reassigned.
     */
    private List<GoodsBean> goodsBeans  =  new ArrayList<>();
    /**
     * Replaced by a new instance on every updateLayout call, so any reference to it must be read
     * from this field at the time of use.
     */
    private GoodsListRecyclerViewAdapter mAdapter ;
    private String title = "";
    /**
     * isGridView chooses the grid or the list. isPic and isSales flip on each tap of their tab,
     * where true maps to value "0" and false to "1".
     */
    private  Boolean isGridView=true,isSynthesize = true,isPic=true,isSales=true;
    private String is_QJ = "";
    /**
     * REQUEST_CODE is passed when the login screen is opened. onActivityResult reacts only when
     * that request comes back with RESULT_CODE.
     */
    private int REQUEST_CODE =1,RESULT_CODE =101;
    private Context context;
    /**
     * Sort parameter sent as "value". The price and sales tabs set "0" or "1", and the popup menu
     * rows set "0" to "3".
     */
    private String value = "0";
    private CommonAdapter sizeAdapter;
    /**
     * type is the sort field sent to the server: "comprehensive", "actualprice" or "volume". url
     * and cid come from the Intent. A cid of "search" sends the title instead, and "istype" sends
     * neither.
     */
    private String userType,type="comprehensive",url = "",cid;
    /**
     * 1-based page number sent as page_num. It is reset to 1 for every new query and incremented
     * only by load-more.
     */
    private int page=1;
    /**
     * isDropDown true means the next successful response replaces goodsBeans, and false means it
     * appends. isLastPage is taken from each response and stops further load-more requests.
     */
    private boolean isDropDown = true ,isLastPage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity);
        initViews();
        initListenes();
        // The first load uses the initial type "comprehensive", value "0" and page 1.
        getCouponByCid(url,cid,type,value);
    }

    private void initViews() {
        context = this;
        // The Intent must carry is_QJ, cid, title and url, because is_QJ, cid and title are later
        // compared with equals() and would throw if absent.
        is_QJ = getIntent().getStringExtra("is_QJ");
        cid = getIntent().getStringExtra("cid");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_cut = (ImageView)findViewById(R.id.img_cut);
        btn_totop= (Button) findViewById(R.id.btn_totop);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        layout_cut = (LinearLayout)findViewById(R.id.layout_cut) ;
        layout_synthesize = (LinearLayout)findViewById(R.id.layout_synthesize);
        layout_pic = (LinearLayout)findViewById(R.id.layout_pic);
        layout_sales = (LinearLayout)findViewById(R.id.layout_sales);
        layoput_menu = (LinearLayout)findViewById(R.id.layoput_menu);
        layout_nodata= (LinearLayout) findViewById(R.id.layout_nodata);
        iv_synthesize = (ImageView)findViewById(R.id.iv_synthesize);
        iv_pic = (ImageView)findViewById(R.id.iv_pic);
        iv_sales = (ImageView)findViewById(R.id.iv_sales);
        tv_synthesize = (TextView)findViewById(R.id.tv_synthesize);
        tv_pic = (TextView)findViewById(R.id.tv_pic);
        tv_sales = (TextView)findViewById(R.id.tv_sales);
        view_synthesize = (View)findViewById(R.id.view_synthesize);
        view_pic = (View)findViewById(R.id.view_pic);
        view_sales = (View)findViewById(R.id.view_sales);
        bt_back = (Button)findViewById(R.id.bt_back);
        sv_line = (SwitchView)findViewById(R.id.sv_line);
        // The switch starts closed, matching the initial hasCoupon of "0".
        sv_line.setOpened(false);
        rl_youhuijuan = (RelativeLayout)findViewById(R.id.rl_youhuijuan);
        // An is_QJ of "0" shows the passed title and hides the coupon-switch row. Any other value
        // shows a fixed search-results heading and the switch.
        if (is_QJ.equals("0")){
            tv_title.setText(title);
            rl_youhuijuan.setVisibility(View.GONE);
        }else {
            tv_title .setText("搜索结果");
            rl_youhuijuan.setVisibility(View.VISIBLE);
        }
        lk_gridview = (GridView)findViewById(R.id.lk_gridview);
        list_goods = (ListView)findViewById(R.id.list_goods);
        rl_title = (RelativeLayout)findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this,rl_title);
        // This must run after title is read, since updateLayout compares title to choose the
        // adapter flags.
        updateLayout();
    }
    /**
     * 更新页面显示
     */
    private void updateLayout() {
        // Each call builds a fresh adapter over the same goodsBeans and attaches it only to the
        // view being shown. The third argument follows isGridView, and the fourth is true only
        // when title is "视频购".
        if (isGridView) {
            //两列显示，表格
            img_cut.setImageResource(R.drawable.grid_view);
            lk_gridview.setVisibility(View.VISIBLE);
            list_goods.setVisibility(View.GONE);
            if (title.equals("视频购")){
                mAdapter = new GoodsListRecyclerViewAdapter(this, goodsBeans,true,true);
            }else {
                mAdapter = new GoodsListRecyclerViewAdapter(this, goodsBeans,true,false);
            }
            lk_gridview.setAdapter(mAdapter);
        } else {
            //一列显示，列表
            img_cut.setImageResource(R.drawable.list_view);
            lk_gridview.setVisibility(View.GONE);
            list_goods.setVisibility(View.VISIBLE);
            if (title.equals("视频购")){
                mAdapter = new GoodsListRecyclerViewAdapter(this, goodsBeans,false,true);
            }else {
                mAdapter = new GoodsListRecyclerViewAdapter(this, goodsBeans,false,false);
            }
            list_goods.setAdapter(mAdapter);
        }
    }

    private void initListenes() {
        lk_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Having the "userinfo" key in preferences decides whether the item opens or the
                // login screen is shown. Position i indexes goodsBeans directly, so the list must
                // match what the adapter displays.
                if (SPUtils.contains(CommodityActivity.this, "userinfo")){

                    GoodsBean goodsBean = goodsBeans.get(i);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", goodsBean);
                    bundle.putString("is_QJ", is_QJ);
                    bundle.putString("numIid", goodsBeans.get(i).numiid);
                    intent.setClass(CommodityActivity.this, CommodityDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(CommodityActivity.this,LoginActivity.class);
                    intent.putExtra("isexit","0");
                    // Opened for a result so that onActivityResult can refresh the adapter after a
                    // successful login.
                    startActivityForResult(intent,REQUEST_CODE);
                }

            }
        });

        list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same handling as the grid listener, so a tap behaves the same in either layout.
                if (SPUtils.contains(CommodityActivity.this, "userinfo")){

                    GoodsBean goodsBean = goodsBeans.get(i);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", goodsBean);
                    bundle.putString("is_QJ", is_QJ);
                    bundle.putString("numIid", goodsBeans.get(i).numiid);
                    intent.setClass(CommodityActivity.this, CommodityDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(CommodityActivity.this,LoginActivity.class);
                    intent.putExtra("isexit","0");
                    startActivityForResult(intent,REQUEST_CODE);
                }
            }
        });

        lk_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button is hidden only while the first item is at the top, and
                // shown as soon as the first visible position is above 0.
                if (firstVisibleItem==0){
                    btn_totop.setVisibility(View.GONE);
                }else {
                    btn_totop.setVisibility(View.VISIBLE);
                }
            }
        });
        list_goods.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Mirrors the grid's scroll rule, so the button follows whichever view is visible.
                if (firstVisibleItem==0){
                    btn_totop.setVisibility(View.GONE);
                }else {
                    btn_totop.setVisibility(View.VISIBLE);
                }
            }
        });


        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        layout_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching layout rebuilds the adapter through updateLayout. The already loaded
                // items are kept and nothing is fetched.
                isGridView=!isGridView;
                updateLayout();
                if(mPopWindow!=null){
                    mPopWindow.dismiss();
                }
                // updateLayout has just made one view visible, so with no items both views are
                // hidden again and the no-data layout is shown instead.
                if (goodsBeans.size() == 0){
                    layout_nodata.setVisibility(View.VISIBLE);
                    list_goods.setVisibility(View.GONE);
                    lk_gridview.setVisibility(View.GONE);
                }
            }
        });

        btn_totop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid scrolls smoothly to the top, while the list is notified and then jumps
                // to the first row.
                if (isGridView){
                    lk_gridview.smoothScrollToPosition(0);
                }else {
                    mAdapter.notifyDataSetChanged();
                    list_goods.setSelectionAfterHeaderView();
                }

            }
        });


        // This tab only highlights itself and opens the sort popup without fetching. A request is
        // made only when a popup row is picked, through GetData.
        layout_synthesize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_synthesize.setImageResource(R.drawable.down_select);
                tv_synthesize.setTextColor(getResources().getColor(R.color.colorTitle));
                view_synthesize.setBackgroundResource(R.color.colorTitle);

                iv_pic.setImageResource(R.drawable.cut_no);
                tv_pic.setTextColor(getResources().getColor(R.color.colorText));
                view_pic.setBackgroundResource(R.color.colorWhite);

                iv_sales.setImageResource(R.drawable.cut_no);
                tv_sales.setTextColor(getResources().getColor(R.color.colorText));
                view_sales.setBackgroundResource(R.color.colorWhite);

                showPopupWindow(layoput_menu);

            }
        });

        layout_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_synthesize.setImageResource(R.drawable.down_nomal);
                tv_synthesize.setTextColor(getResources().getColor(R.color.colorText));
                view_synthesize.setBackgroundResource(R.color.colorWhite);

                // isPic starts true, so the first tap gives false, an up arrow and value "1". The
                // second tap gives "0" and a down arrow.
                isPic = !isPic;
                if (isPic){
                    iv_pic.setImageResource(R.drawable.cut_down);
                    value = "0";
                }else {
                    iv_pic.setImageResource(R.drawable.cue_top);
                    value = "1";
                }
                tv_pic.setTextColor(getResources().getColor(R.color.colorTitle));
                view_pic.setBackgroundResource(R.color.colorTitle);

                iv_sales.setImageResource(R.drawable.cut_no);
                tv_sales.setTextColor(getResources().getColor(R.color.colorText));
                view_sales.setBackgroundResource(R.color.colorWhite);
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                // The list is cleared and the adapter notified before the request, so old results
                // vanish at once. Page 1 with isDropDown true makes the response replace the list.
                type = "actualprice";
                goodsBeans.clear();
                mAdapter.notifyDataSetChanged();
                isDropDown = true;
                page = 1;
                getCouponByCid(url,cid,type,value);

            }
        });

        layout_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_synthesize.setImageResource(R.drawable.down_nomal);
                tv_synthesize.setTextColor(getResources().getColor(R.color.colorText));
                view_synthesize.setBackgroundResource(R.color.colorWhite);

                iv_pic.setImageResource(R.drawable.cut_no);
                tv_pic.setTextColor(getResources().getColor(R.color.colorText));
                view_pic.setBackgroundResource(R.color.colorWhite);

                // isSales also starts true, so the first tap requests value "1" and the next one
                // "0". The isPic state is left as it was.
                isSales = !isSales;
                if (isSales){
                    iv_sales.setImageResource(R.drawable.cut_down);
                    value = "0";
                }else {
                    iv_sales.setImageResource(R.drawable.cue_top);
                    value = "1";
                }

                tv_sales.setTextColor(getResources().getColor(R.color.colorTitle));
                view_sales.setBackgroundResource(R.color.colorTitle);
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }

                // Sorting by this tab uses type "volume" and the same reset-and-replace sequence
                // as the price tab.
                type = "volume";
                goodsBeans.clear();
                mAdapter.notifyDataSetChanged();
                isDropDown = true;
                page = 1;
                getCouponByCid(url,cid,type,value);
            }
        });




        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull refresh keeps the current type, value and hasCoupon and reloads from page
                // 1 in replace mode.
                isDropDown = true;
                //刷新数据
                page = 1;
                getCouponByCid(url,cid,type,value);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // isDropDown must be set before the isLastPage check so that endRefresh stops the
                // load-more animation rather than the refresh one.
                isDropDown = false;
                if (isLastPage) {
                    endRefresh();
                } else {
                    // The page is raised before the request and lowered again on failure. Example:
                    // a failed load of page 3 leaves page at 2, so the next load-more retries page
                    // 3.
                    page++;
                    getCouponByCid(url,cid,type,value);
                }
            }
        });

        sv_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open switch sends hasCoupon "1" and a closed one "0", but only when is_QJ is
                // "1". The list is not cleared here; the page-1 response replaces it because
                // isDropDown is true.
                if (sv_line.isOpened()){
                    hasCoupon = "1";
                    isDropDown = true;
                    page = 1;
                    getCouponByCid(url,cid,type,value);
                }else {
                    hasCoupon = "0";
                    isDropDown = true;
                    page = 1;
                    getCouponByCid(url,cid,type,value);
                }
            }
        });
    }

    /**
     * 结束刷新动画
     */
    private void endRefresh() {
        // The caller must set isDropDown first, because that flag alone picks which animation is
        // finished.
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }
    /**
     * Coupon filter value read by getCouponByCid and changed only by the switch.
     */
    private String hasCoupon = "0";
    /**
     * The parameters share names with the fields, but page, title, is_QJ, hasCoupon and isDropDown
     * are still read from fields. Every caller passes the current url, cid, type and value fields.
     */
    private void getCouponByCid(String url, String cid, String type, String value) {
        if (NetWorkUtils.isNetworkAvalible(this)) {
            // A new loading dialog is created for each request, and both callbacks close it.
            mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
            Map<String, String> mParams = new HashMap<>();
            // Example: cid "search", is_QJ "1", page 2, type "volume" and value "1" send title,
            // hasCoupon, page_num "2", page_size "20", type "volume" and value "1", with no cid.
            if (cid.equals("search")){
                mParams.put("title", title);
            }else if (!cid.equals("istype")) {
                mParams.put("cid",cid);

            }
            if (is_QJ.equals("1")){
                mParams.put("hasCoupon", hasCoupon);
            }
            mParams.put("page_num", String.valueOf(page));
            // The page size is fixed at 20 for every request.
            mParams.put("page_size", "20");
            mParams.put("type",type);
            mParams.put("value", value);

            HttpHelper.postRequest(context, url,mParams, new HttpHelper.SetOnRequestResultListenes() {
                @Override
                public void success(String response, int id, int resultCode) {
                    LogUtil.v("优惠券列表",response);
                    // The animation is ended before any parsing and whatever resultCode came back.
                    endRefresh();
                    // Only a resultCode of 1 touches the list. Any other code leaves the current
                    // items showing and just closes the dialog.
                    if (resultCode == 1) {
                        // The list is cleared only in replace mode, so a load-more page is
                        // appended after the existing items.
                        if (isDropDown) {
                            goodsBeans.clear();
                        }
                        try {
                            JSONObject result = new JSONObject(response);
                            // Expected shape: "data" is a string holding a JSON object with a
                            // boolean "isLastPage" and an array "list" of goods objects.
                            final String data = result.getString("data");
                            JSONObject listObject = new JSONObject(data);
                            isLastPage=listObject.getBoolean("isLastPage");
                            JSONArray listarray = listObject.getJSONArray("list");
                            // A non-empty page converts each item through JsonUtils and shows the
                            // view matching isGridView. An empty page hides both views and shows
                            // the no-data layout, whether or not goodsBeans already holds earlier
                            // pages.
                            if (listarray != null && listarray.length() > 0) {
                                for (int i = 0; i < listarray.length(); i++) {
                                    String item = listarray.getString(i);
                                    GoodsBean bean = JsonUtils.jsonToObject(item, GoodsBean.class);
                                    goodsBeans.add(bean);
                                }
                                mAdapter.notifyDataSetChanged();
                                layout_nodata.setVisibility(View.GONE);
                                (isGridView ? lk_gridview : list_goods).setVisibility(View.VISIBLE);
                            }else {
                                lk_gridview.setVisibility(View.GONE);
                                list_goods.setVisibility(View.GONE);
                                layout_nodata.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Reached after any resultCode and after a caught parse error, so the dialog
                    // closes on every success callback.
                    LoadingDialogUtils.closeDialog(mLoadingDialog);

                }

                @Override
                public void fail(Call call, Exception e, int id) {
                    endRefresh();
                    // Only a load-more has advanced page, so only that case is undone; a refresh
                    // stays at page 1.
                    if (!isDropDown) {
                        page--;
                    }
                    LoadingDialogUtils.closeDialog(mLoadingDialog);
                }
            });

        } else {
            // With no network, no request is sent and no dialog is opened: a toast is shown, the
            // pull is finished and a load-more's page is given back.
            endRefresh();
            if (!isDropDown) {
                page--;
            }
            NToast.shortToast(this, "网络已断开,请检查网络设置");
        }
    }

    /**
     * Builds a new popup view from pop_show on every call, so row highlights do not carry over
     * between openings. Each of the four rows marks its own label with colorTitle, sets the other
     * labels to colorText, hides all four images, sets value "0" to "3", and fetches through
     * GetData.
     */
    private View getPopupWindowContentView() {
        // 一个自定义的布局，作为显示的内容
        int layoutId = R.layout.pop_show;  // 布局ID
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        RelativeLayout rl_sort,rl_sort1,rl_sort2,rl_sort3;
        rl_sort = (RelativeLayout) contentView.findViewById(R.id.rl_sort);
        rl_sort1 = (RelativeLayout) contentView.findViewById(R.id.rl_sort1);
        rl_sort2 = (RelativeLayout) contentView.findViewById(R.id.rl_sort2);
        rl_sort3 = (RelativeLayout) contentView.findViewById(R.id.rl_sort3);

        TextView tv_sort,tv_sort1,tv_sort2,tv_sort3;
        tv_sort = contentView.findViewById(R.id.tv_sort);
        tv_sort1 = contentView.findViewById(R.id.tv_sort1);
        tv_sort2 = contentView.findViewById(R.id.tv_sort2);
        tv_sort3 = contentView.findViewById(R.id.tv_sort3);


        ImageView iv_sort,iv_sort1,iv_sort2,iv_sort3;
        iv_sort = contentView.findViewById(R.id.iv_sort);
        iv_sort1 = contentView.findViewById(R.id.iv_sort1);
        iv_sort2 = contentView.findViewById(R.id.iv_sort2);
        iv_sort3 = contentView.findViewById(R.id.iv_sort3);


        rl_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sort.setBackgroundColor(getResources().getColor(R.color.colorTitle));
                iv_sort.setVisibility(View.GONE);

                tv_sort1.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort1.setVisibility(View.GONE);
                tv_sort2.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort2.setVisibility(View.GONE);
                tv_sort3.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort3.setVisibility(View.GONE);

                // The first row requests sort value "0" under the comprehensive type set in
                // GetData.
                value = "0";
                GetData();
            }
        });
        rl_sort1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sort1.setBackgroundColor(getResources().getColor(R.color.colorTitle));
                iv_sort1.setVisibility(View.GONE);

                tv_sort.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort.setVisibility(View.GONE);
                tv_sort2.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort2.setVisibility(View.GONE);
                tv_sort3.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort3.setVisibility(View.GONE);
                // The second row requests value "1".
                value = "1";
                GetData();
            }
        });
        rl_sort2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sort2.setBackgroundColor(getResources().getColor(R.color.colorTitle));
                iv_sort2.setVisibility(View.GONE);

                tv_sort1.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort1.setVisibility(View.GONE);
                tv_sort.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort.setVisibility(View.GONE);
                tv_sort3.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort3.setVisibility(View.GONE);
                // The third row requests value "2".
                value = "2";
                GetData();
            }
        });
        rl_sort3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sort3.setBackgroundColor(getResources().getColor(R.color.colorTitle));
                iv_sort3.setVisibility(View.GONE);

                tv_sort1.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort1.setVisibility(View.GONE);
                tv_sort2.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort2.setVisibility(View.GONE);
                tv_sort.setBackgroundColor(getResources().getColor(R.color.colorText));
                iv_sort.setVisibility(View.GONE);
                // The fourth row requests value "3".
                value = "3";
                GetData();
            }
        });

        return contentView;
    }

    /**
     * Closes the popup and then starts a comprehensive-sort query with the value just chosen. The
     * list is cleared, page is reset to 1 and the mode is set to replace, so the response starts a
     * new list.
     */
    private void GetData() {
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
        type = "comprehensive";
        goodsBeans.clear();
        mAdapter.notifyDataSetChanged();
        isDropDown = true;
        page = 1;
        getCouponByCid(url,cid,type,value);

    }

    /**
     * Shows the sort menu full width and wrap-height at a position computed from the anchor.
     */
    private void showPopupWindow(View anchorView) {

        View contentView = getPopupWindowContentView();

        // 设置PopupWindow的View
        mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Giving the window a background together with setOutsideTouchable lets a tap outside the
        // popup close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        //设置点击弹窗外隐藏自身
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(true);

        // The position comes from PopupWindowUtil using both the anchor and the content view. x is
        // then moved 20 px to the left, so a computed x of 100 is shown at 80.
        int[] windowPos = PopupWindowUtil.calculatePopWindowPos(anchorView, contentView);
        int xOff = 20; // 可以自己调整偏移
        windowPos[0] -= xOff;
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, windowPos[0], windowPos[1]);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request that returns RESULT_CODE (101) triggers a redraw of the current
        // items. No new data is fetched.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_CODE) {
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
