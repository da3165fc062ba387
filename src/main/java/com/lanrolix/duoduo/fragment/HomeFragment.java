/*
 * Builds the home screen. It inflates the layout, binds a category grid and a paged goods grid,
 * and wires the click handlers. It then starts network loads for banners, categories, the first
 * goods page and the latest version, and shows a toast instead when offline. A java.util.Timer
 * task posts to a Handler every ten seconds, which polls messages and toggles the unread badge.
 * Pull-to-refresh and load-more share the page and isDropDown fields, which getCouponList and
 * endRefresh read when a reply arrives. Search, goods, message and banner taps first check for a
 * stored userinfo entry and open the login screen without one.
 */
package com.lanrolix.duoduo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanrolix.duoduo.CommodityActivity;
import com.lanrolix.duoduo.CommodityDetailsActivity;
import com.lanrolix.duoduo.LoginActivity;
import com.lanrolix.duoduo.MessageActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.RegistActivity;
import com.lanrolix.duoduo.SearchActivity;
import com.lanrolix.duoduo.adapter.GoodsListRecyclerViewAdapter;
import com.lanrolix.duoduo.bean.BannersBean;
import com.lanrolix.duoduo.bean.CatiesBean;
import com.lanrolix.duoduo.bean.GoodsBean;
import com.lanrolix.duoduo.bean.TypeBean;
import com.lanrolix.duoduo.utils.APKVersionCodeUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.NetWorkUtils;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.utils.Utils;
import com.lanrolix.duoduo.view.BannerView;
import com.lanrolix.duoduo.view.LetterSpacingTextView;
import com.lanrolix.duoduo.view.MyGridView;
import com.lanrolix.duoduo.view.MyScrollView;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
import com.lanrolix.duoduo.widget.TipAlertDialog;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

//首页
public class HomeFragment extends Fragment {
    private View rootView;
    private BannerView banner;
    /**
     * Banner image URLs, kept in the same order as bannersBeans so a banner click position indexes
     * both lists.
     */
    private List<String> img = new ArrayList<>();
    private MyGridView gridView, lk_gridview;
    private CommonAdapter adapter;
    private CommonAdapter goodsAdapter;
    /**
     * Backing list of the category grid adapter; getCatelist only appends to it, so the refresh
     * handler clears it first.
     */
    private List<TypeBean> typeBeans = new ArrayList<>();
    /**
     * Backing list shared with mAdapter; a refresh replaces its contents and each load-more
     * appends one more page.
     */
    private List<GoodsBean> goodsBeans = new ArrayList<>();
    private List<CatiesBean> catiesBean = new ArrayList<>();
    private LetterSpacingTextView tv_search;
    private Button btn_code, btn_totop;
    /**
     * Request code passed with the camera permission request, which goes through the hosting
     * activity.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 1000;
    private RelativeLayout rl_searchs, rl_title;
    /**
     * Download link from the last version check, held in a field so the dialog's confirm callback
     * can read it later.
     */
    private String AppUrl = "";
    /**
     * Loading dialog of the most recent goods request; each getCouponList call overwrites it with
     * a new one.
     */
    private Dialog mLoadingDialog;
    private List<BannersBean> bannersBeans = new ArrayList<>();
    /**
     * One-based page number sent as page_num; reset to 1 on refresh and raised by one per
     * load-more.
     */
    private int page = 1;
    /**
     * True for a first load or pull-to-refresh, false for load-more; starting true makes the
     * initial goods load replace the list and finish as a refresh.
     */
    private boolean isDropDown = true;
    private RefreshLayout mRefreshLayout;
    private RelativeLayout rl_message;
    private TextView iv_message;
    private GoodsListRecyclerViewAdapter mAdapter;
    /**
     * Matched in onActivityResult to recognise the scanner's result.
     */
    private int REQUEST_CODE_SCAN = 111;
    private int RESULT_CODE = 101;
    private ImageView iv_tuijian, iv_qianggou, iv_shipin, iv_chaoji,iv_baoyou;
    private MyScrollView my_scrollView;
    /**
     * Request code for login launches; onActivityResult takes no action for it.
     */
    private int REQUEST_CODE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Views are looked up first, then adapters are bound to them, then listeners that use both
        // are attached.
        initViews();
        initAdapter();
        initListenes();
        // initViews must run before this line because it creates task; scheduling a null task
        // would throw. The task runs at once and then every 10000 ms.
        timer.schedule(task, 0, 10000);
        // Offline, none of the four loads starts, so the screen stays empty until a
        // pull-to-refresh, which reloads only categories and goods.
        if (NetWorkUtils.isNetworkAvalible(getContext())) {
            getBanners();
            getCatelist();
            getCouponList();
            getLatestAPK();
        } else {
            NToast.shortToast(getActivity(), "网络已断开,请检查网络设置");
        }
        return rootView;
    }

    private void initViews() {
        rl_title = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        banner = (BannerView) rootView.findViewById(R.id.banner);
        gridView = (MyGridView) rootView.findViewById(R.id.gv_gridview);
        lk_gridview = (MyGridView) rootView.findViewById(R.id.lk_gridview);
        tv_search = (LetterSpacingTextView) rootView.findViewById(R.id.tv_search);
        rl_searchs = (RelativeLayout) rootView.findViewById(R.id.rl_searchs);
        btn_code = (Button) rootView.findViewById(R.id.btn_code);
        btn_totop = (Button) rootView.findViewById(R.id.btn_totop);
        rl_message = (RelativeLayout) rootView.findViewById(R.id.rl_message);
        iv_message = (TextView) rootView.findViewById(R.id.iv_message);
        my_scrollView = (MyScrollView) rootView.findViewById(R.id.my_scrollView);
        iv_tuijian = (ImageView) rootView.findViewById(R.id.iv_tuijian);
        iv_qianggou = (ImageView) rootView.findViewById(R.id.iv_qianggou);
        iv_shipin = (ImageView) rootView.findViewById(R.id.iv_shipin);
        iv_baoyou = (ImageView) rootView.findViewById(R.id.iv_baoyou);
        iv_chaoji = (ImageView) rootView.findViewById(R.id.iv_chaoji);
        StatusBarUtil.immersive(getActivity());
        StatusBarUtil.setPaddingSmart(getActivity(), rl_title);
        tv_search.setSpacing(2.0f);
        tv_search.setText("粘贴宝贝标题,先领劵,再购物");
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // A fresh TimerTask is made per view creation because a java.util.Timer accepts a given
        // task only once. run executes on the timer's background thread, so it only sends a
        // message to handler and never touches views itself.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    private void initAdapter() {
        // Each category cell shows the item's name and loads its pic URL into the icon with Glide,
        // using the icon view's own context.
        gridView.setAdapter(adapter = new CommonAdapter<TypeBean>(getContext(), R.layout.item_general_family, typeBeans) {
            @Override
            protected void convert(ViewHolder viewHolder, TypeBean item, int i) {
                viewHolder.setText(R.id.tv_des, item.name);
                ImageView iv_icon = viewHolder.getView(R.id.iv_icon);
                Glide.with(iv_icon.getContext())
                        .load(item.pic)
                        .into(iv_icon);
            }
        });
        mAdapter = new GoodsListRecyclerViewAdapter(getContext(), goodsBeans, true, false);
        lk_gridview.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        // Stops the ten-second poll so no further getMessage requests are posted once the fragment
        // is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void initListenes() {
        //扫一扫
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this tap only asks for it through the activity and no
                // scan starts; the scanner opens on a tap made once permission is held.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE);

                } else {
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    // Scanner options travel in a ZxingConfig under the zxingConfig extra; the
                    // scanned text comes back to onActivityResult under REQUEST_CODE_SCAN.
                    ZxingConfig config = new ZxingConfig();
                    config.setPlayBeep(true);//是否播放扫描声音
                    config.setShake(true);//是否震动
                    intent.putExtra("zxingConfig", config);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                }
            }
        });
        //搜索
        rl_searchs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored userinfo entry counts as logged in; otherwise the login screen opens
                // for a result with isexit set to 0.
                if (SPUtils.contains(getActivity(), "userinfo")) {
                    Intent mIntent = new Intent(getContext(), SearchActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        //分类
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes typeBeans directly because the grid adapter is built on that
                // list. The category listing reuses CommodityActivity with the by-category
                // endpoint, the category id as cid and is_QJ 0.
                Intent mIntent = new Intent(getContext(), CommodityActivity.class);
                mIntent.putExtra("url", "https://api.shop.example:10088/duoduo/app/Coupon/getCouponByCid");
                mIntent.putExtra("cid", typeBeans.get(position).id);
                mIntent.putExtra("title", typeBeans.get(position).name);
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });
        //领取
        lk_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SPUtils.contains(getContext(), "userinfo")) {
                    // position indexes goodsBeans directly because mAdapter is built on the same
                    // list. The whole bean is sent serialized along with numIid and is_QJ 1, while
                    // a banner click sends only numIid with is_QJ 0.
                    GoodsBean goodsBean = goodsBeans.get(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsBean", goodsBean);
                    bundle.putString("is_QJ", "1");
                    bundle.putString("numIid", goodsBeans.get(position).numiid);
                    intent.setClass(getContext(), CommodityDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }

            }
        });
        //消息
        rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPUtils.contains(getActivity(), "userinfo")) {
                    // Hides the unread badge on opening; the next timer poll shows it again if the
                    // server still returns messages.
                    iv_message.setVisibility(View.GONE);
                    Intent mIntent = new Intent(getContext(), MessageActivity.class);
                    startActivity(mIntent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }

            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Paging is reset and the categories are emptied before reloading because
                // getCatelist only appends. Goods are cleared later, in getCouponList's success,
                // because isDropDown is now true.
                isDropDown = true;
                page = 1;
                typeBeans.clear();
                adapter.notifyDataSetChanged();
                getCatelist();
                getCouponList();

            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests the next page and appends it. For example, after two load-mores page is
                // 3, so the request carries page_num 3 with page_size 20.
                isDropDown = false;
                page++;
                getCouponList();
            }
        });

        //今日推荐
        iv_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the five promotion tiles opens CommodityActivity with its own endpoint,
                // a fixed cid of istype in place of a category id, a title and is_QJ 0. None of
                // them checks login.
                Intent mIntent = new Intent(getContext(), CommodityActivity.class);
                mIntent.putExtra("url", "https://api.shop.example:10088/duoduo/app/Coupon/getTodyCommend");
                mIntent.putExtra("cid", "istype");
                mIntent.putExtra("title", "今日推荐");
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });
        //限时抢购
        iv_qianggou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), CommodityActivity.class);
                mIntent.putExtra("url", "https://api.shop.example:10088/duoduo/app/Coupon/getFlash");
                mIntent.putExtra("cid", "istype");
                mIntent.putExtra("title", "限时抢购");
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });
        //超级划算
        iv_chaoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), CommodityActivity.class);
                mIntent.putExtra("url", "https://api.shop.example:10088/duoduo/app/Coupon/getSuperBargain");
                mIntent.putExtra("cid", "istype");
                mIntent.putExtra("title", "超级划算");
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });
        //视频购
        iv_shipin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), CommodityActivity.class);
                mIntent.putExtra("url", "https://api.shop.example:10088/duoduo/app/Coupon/getVideoCoupon");
                mIntent.putExtra("cid", "istype");
                mIntent.putExtra("title", "视频购");
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });
        //9块9包邮
        iv_baoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), CommodityActivity.class);
                mIntent.putExtra("url", "https://api.shop.example:10088/duoduo/app/Coupon/getJJMailed");
                mIntent.putExtra("cid", "istype");
                mIntent.putExtra("title", "9块9包邮");
                mIntent.putExtra("is_QJ", "0");
                startActivity(mIntent);
            }
        });
        //返回顶端
        btn_totop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollTo jumps straight to the top without animation.
                my_scrollView.scrollTo(0, 0);
            }
        });
        my_scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // scrollY passes through Utils.dip2px and then Utils.px2dp before it is compared
                // with 720. Above that, the title takes colorTitle and the to-top button shows; at
                // or below it, the title takes the title colour and the button hides.
                int px = Utils.dip2px(getActivity(), scrollY);
                if (Utils.px2dp(getActivity(), px) > 720) {
                    rl_title.setBackgroundColor(getResources().getColor(R.color.colorTitle));
                    btn_totop.setVisibility(View.VISIBLE);
                } else {
                    rl_title.setBackgroundColor(getResources().getColor(R.color.title));
                    btn_totop.setVisibility(View.GONE);
                }
            }
        });
    }

    private void endRefresh() {
        // Called on every goods reply, success or failure, so the header or footer animation
        // always stops. isDropDown picks which one: finishRefresh for a first load or pull-down,
        // finishLoadmore for a page append.
        if (isDropDown) {
            mRefreshLayout.finishRefresh(true);
        } else {
            mRefreshLayout.finishLoadmore(true);
        }
    }


    private TimerTask task;

    private void loadBannerData() {
        // img is built in bannersBeans order, so banner position p matches bannersBeans.get(p) in
        // the click handler below.
        for (BannersBean bean : bannersBeans) {
            img.add(bean.url);
        }
        banner.setViewUrls(img);
        banner.setBannerOnPageChangeListener(new BannerView.BannerOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });

        banner.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A logged-in tap opens the details screen with only the banner's numIid and is_QJ
                // 0; otherwise the login screen opens for a result.
                if (SPUtils.contains(getActivity(), "userinfo")) {
                    Intent mIntent = new Intent(getContext(), CommodityDetailsActivity.class);
                    mIntent.putExtra("numIid", bannersBeans.get(position).numIid);
                    mIntent.putExtra("is_QJ", "0");
                    startActivity(mIntent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner result is acted on; other request codes, including the login one, fall
        // through.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String content_url = data.getStringExtra("codedContent");
                    // A scanned text that contains MMJ opens the registration screen; any other
                    // text shows a toast saying it is not a valid invitation code.
                    if (content_url.indexOf("MMJ") != -1) {
                        Intent mIntent = new Intent(getContext(), RegistActivity.class);
                        startActivity(mIntent);
                    } else {
                        NToast.shortToast(getContext(), "不是正确的邀请码");
                    }
                }
            }

        }


    }


    private void getCouponList() {
        // The dialog is shown before the request and closed in both callbacks.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(), "加载中...");
        Map<String, String> mParams = new HashMap<>();
        // Sends the current page with a fixed page size of 20.
        mParams.put("page_num", String.valueOf(page));
        mParams.put("page_size", "20");
        HttpHelper.postRequest(getContext(), "https://api.shop.example:10088/duoduo/app/Coupon/getCouponList", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("list列表", response);
                // Called before the resultCode check, so the refresh animation stops even when the
                // server reports failure.
                endRefresh();
                if (resultCode == 1) {
                    // On refresh the old goods are dropped only after a successful reply arrives,
                    // so a failed request leaves the previous list on screen.
                    if (isDropDown) {
                        goodsBeans.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The goods sit at data.list. data is read as a string and parsed again,
                        // and org.json's getString also returns an object's JSON text, so both
                        // forms parse.
                        String data = jsonObject.getString("data");
                        JSONObject jo = new JSONObject(data);
                        JSONArray listarray = jo.getJSONArray("list");
                        // An empty page adds nothing and skips the notify, and page keeps its
                        // incremented value.
                        if (listarray != null && listarray.length() > 0) {
                            for (int i = 0; i < listarray.length(); i++) {
                                String s = listarray.getString(i);
                                GoodsBean bean = JsonUtils.jsonToObject(s, GoodsBean.class);
                                goodsBeans.add(bean);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
                // Placed after the try, so the dialog also closes when parsing throws.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                // On failure the list is left unchanged; only the dialog and the refresh animation
                // are ended.
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                endRefresh();
            }
        });
    }

    private void getCatelist() {
        // Sends no parameters. On success each element of the data array is appended as a TypeBean
        // and the grid is redrawn. Failures are ignored and leave the grid as it was.
        HttpHelper.postRequest(getContext(), "https://api.shop.example:10088/duoduo/app/Coupon/getCatelist", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("类别", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String s = jsonArray.getString(i);
                                TypeBean bean = JsonUtils.jsonToObject(s, TypeBean.class);
                                typeBeans.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, both grids are rebound so their
        // views match the current lists.
        if (!hidden) {
            adapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }

    }

    private void getBanners() {
        // A GET with no parameters; banners are appended to bannersBeans, and this runs only from
        // onCreateView.
        HttpHelper.getRequest(getContext(), "https://api.shop.example:10088/duoduo/app/frontPage/getBanners", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("getBanners列表", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray listarray = jsonObject.getJSONArray("data");
                        if (listarray != null && listarray.length() > 0) {
                            for (int i = 0; i < listarray.length(); i++) {
                                String s = listarray.getString(i);
                                BannersBean bean = JsonUtils.jsonToObject(s, BannersBean.class);
                                bannersBeans.add(bean);
                            }
                            // Reached only when at least one banner arrived, so an empty array
                            // leaves the banner view unconfigured.
                            loadBannerData();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * The field initializer uses the no-argument Handler constructor, which binds it to the looper
     * of the thread that builds the fragment, normally the main thread. getMessage then runs
     * there, so its views are safe to touch. msg.what is not checked, so any message triggers a
     * poll.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getMessage();
            super.handleMessage(msg);
        }

    };
    /**
     * One timer per fragment; it is cancelled in onDestroy.
     */
    private final Timer timer = new Timer();


    //消息
    private void getMessage() {
        HttpHelper.getRequest(getContext(), "https://api.shop.example:10088/duoduo/app/Message/getMessage", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("getMessage", response);
                try {
                    // With a success code, a non-empty data array shows the unread badge and an
                    // empty one hides it. Any other code leaves the badge as it was.
                    if (1 == resultCode) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray listarray = jsonObject.getJSONArray("data");
                        if (listarray != null && listarray.length() > 0) {
                            iv_message.setVisibility(View.VISIBLE);
                        } else {
                            iv_message.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }

        });
    }

    //版本更新
    private void getLatestAPK() {
        HttpHelper.postRequest(getContext(), "https://api.shop.example:10088/duoduo/app/pub/getLatestAPK", null, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                Log.v("getLatestAPK", response);
                if (1 == resultCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        JSONObject js = new JSONObject(data);
                        // v holds the server's version code as text. For example, v "12" against
                        // an installed version code of 11 shows the update dialog, while 11 or
                        // lower does nothing.
                        String versionCode = js.getString("v");
                        AppUrl = js.getString("url");
                        // A non-numeric v makes Integer.parseInt throw; the catch below swallows
                        // it and no dialog is shown.
                        if (Integer.parseInt(versionCode) > APKVersionCodeUtils.getVersionCode(getContext())) {
                            // Only the confirm callback is handled. It has AllenVersionChecker
                            // download from AppUrl without showing its own version-check dialog.
                            TipAlertDialog.showTipDialog(getContext(), "发现有新的版本,请更新", new TipAlertDialog.OnSelectItemListenes() {
                                @Override
                                public void confirmClick() {
                                    //下载外部APK
                                    AllenVersionChecker
                                            .getInstance()
                                            .downloadOnly(
                                                    UIData.create().setDownloadUrl(AppUrl)
                                            )
                                            .excuteMission(getContext());
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
            }

        });

    }
}
