/*
 * Shows one product's detail screen. When a login is stored, onCreate takes the item id from the
 * Intent according to the is_QJ mode and calls getCouponUrl. Its success callback calls
 * goodDetail, which fills the header, price and banner views and then starts getItemDescx for the
 * HTML description and guessLike for the recommendation list. numIid, goodsBean, is_QJ and url are
 * shared fields that these asynchronous callbacks read when they arrive, so tapping a recommended
 * item rewrites them and restarts the same chain. Follow, share and buy taps send a user with no
 * stored login to LoginActivity, and onActivityResult reloads the data once that screen returns
 * the expected code.
 */
package com.lanrolix.duoduo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.lanrolix.duoduo.adapter.SizeAdapter;
import com.lanrolix.duoduo.bean.GoodsBean;
import com.lanrolix.duoduo.bean.GoodsDetails;
import com.lanrolix.duoduo.bean.SynthesizeBean;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.HttpHelper;
import com.lanrolix.duoduo.utils.JsonUtils;
import com.lanrolix.duoduo.utils.LogUtil;
import com.lanrolix.duoduo.utils.NToast;
import com.lanrolix.duoduo.utils.SPUtils;
import com.lanrolix.duoduo.utils.StatusBarUtil;
import com.lanrolix.duoduo.view.BannerView;
import com.lanrolix.duoduo.view.MyListView;
import com.lanrolix.duoduo.view.ObservableScrollView;
import com.lanrolix.duoduo.widget.LoadingDialogUtils;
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


/**
 * Implements OnClickListener so that one switch in onClick handles every button and layout
 * registered in initListenes, dispatching on the view id.
 */
public class CommodityDetailsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private Button btn_back, btn_feedback;
    private BannerView banner;
    private TextView tv_num;
    private RelativeLayout rl_details;
    private ImageView iv_details;
    private LinearLayout layout_details, layout_yongjin, layout_juan;

    // 图片集合
    String[] images;
    /**
     * Banner URLs copied from the split bannerPics in goodDetail; the images array above keeps the
     * same values for the full-screen image browser.
     */
    private List<String> img = new ArrayList<>();

    // 是否打开
    private Boolean isOpen = false;

    private MyListView list_goods;
    private CommonAdapter adapter;
    private List<GoodsBean> goodsBeans = new ArrayList<>();
    private RelativeLayout rl_title;

    private TextView goods_name, tv_volume, tv_couponPrice, tv_money, tv_content, tv_couponPrice1, tv_favorites, tv_commission;
    private ImageView iv_favorites, iv_commission;
    private WebView webview;
    private RelativeLayout rl_bottoms;
    private ObservableScrollView scrollView;
    private LinearLayout layout_data, layout_favorites;

    // 是否已关注
    private boolean isFavorites = false;

    /**
     * Stays null until the first successful goodDetail reply, and is passed as a Serializable
     * extra to ShareActivity.
     */
    private GoodsDetails gd;
    /**
     * onActivityResult reloads only when the request code is REQUEST_CODE and the login screen
     * returns exactly this result code; any other result leaves the screen unchanged.
     */
    private int RESULT_CODE = 101;
    private int REQUEST_CODE = 1;
    /**
     * Feedback reasons; addDataToList offers the first entry only to logged-in users, so an
     * anonymous user sees two choices and a logged-in user sees three.
     */
    private String[] datas = {"无发领取优惠券", "价格不符", "佣金不符"};
    public SizeAdapter mAdapter;
    private List<SynthesizeBean> namesList = new ArrayList<>();
    /**
     * Selected feedback reason. It is reset to an empty string each time the dialog opens, and the
     * confirm button will not submit while it is still empty.
     */
    private String content = "";

    /**
     * Banner height captured once after the first layout pass; it is the scroll distance over
     * which the title bar fades from transparent to opaque, and it stays 0 until then.
     */
    private int imageHeight;
    /**
     * Mode read from the Intent: "0" means only a numIid extra is present; "1" and "2" mean a
     * GoodsBean extra is present. In mode "2", a bean whose showCommission is "0" uses its own
     * clickurl instead of the converted url. Tapping a recommendation forces the mode to "1".
     */
    private String is_QJ = "";
    private GoodsBean goodsBean;
    private String numIid = "";

    // 获取商品转链的url
    private String url = "";
    private String num_iids = "";

    // Loading进度条
    private Dialog mLoadingDialog;

    // 淘宝/天猫标识图标
    private Drawable draws, draw;

    // 百川电商参数
    private AlibcTaokeParams alibcTaokeParams = null;
    private AlibcShowParams alibcShowParams;
    private Map<String, String> exParams;


    /**
     * initViews must run before the mode check because it is where is_QJ is read from the Intent.
     * Without a stored "userinfo", no data is requested here; loading waits for onActivityResult
     * after login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_details);
        initViews();
        initListenes();

        // 默认进入网页先加载商品详情网页
        if (SPUtils.contains(this, "userinfo")) {
            if (is_QJ.equals("0")) {
                numIid = getIntent().getStringExtra("numIid");
                getCouponUrl(numIid);
                getExistFavorites();
            } else if (is_QJ.equals("1")) {
                // Modes "1" and "2" receive the whole GoodsBean as a Serializable extra, so its
                // fields can be forwarded to goodDetail later without another lookup.
                goodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");
                numIid = goodsBean.numiid;
                getCouponUrl(numIid);
                getExistFavorites();
            } else if (is_QJ.equals("2")) {
                goodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");
                numIid = goodsBean.numiid;
                getCouponUrl(numIid);
                getExistFavorites();
            }
        }

        // 设置淘客参数
        alibcShowParams = new AlibcShowParams(OpenType.Native, true);
        exParams = new HashMap();
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");

    }

    /**
     * Finds every view, sets up the recommendation adapter and arranges for the banner height to
     * be measured; it also stores is_QJ, which onCreate depends on.
     */
    private void initViews() {
        context = this;

        is_QJ = getIntent().getStringExtra("is_QJ");

        btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_feedback = (Button) this.findViewById(R.id.btn_feedback);
        banner = (BannerView) this.findViewById(R.id.banner);
        tv_num = (TextView) this.findViewById(R.id.tv_num);
        rl_details = (RelativeLayout) this.findViewById(R.id.rl_details);
        iv_details = (ImageView) this.findViewById(R.id.iv_details);
        layout_details = (LinearLayout) this.findViewById(R.id.layout_details);
        layout_yongjin = (LinearLayout) this.findViewById(R.id.layout_yongjin);
        layout_juan = (LinearLayout) this.findViewById(R.id.layout_juan);
        list_goods = (MyListView) this.findViewById(R.id.list_goods);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        StatusBarUtil.immersive(this);
        // Takes rl_title, so it must follow that view's lookup above.
        StatusBarUtil.setPaddingSmart(this, rl_title);
        goods_name = (TextView) this.findViewById(R.id.goods_name);
        tv_volume = (TextView) this.findViewById(R.id.tv_volume);
        tv_couponPrice = (TextView) this.findViewById(R.id.tv_couponPrice);
        tv_money = (TextView) this.findViewById(R.id.tv_money);
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_couponPrice1 = (TextView) this.findViewById(R.id.tv_couponPrice1);
        webview = (WebView) this.findViewById(R.id.webview);
        tv_favorites = (TextView) this.findViewById(R.id.tv_favorites);
        layout_favorites = (LinearLayout) this.findViewById(R.id.layout_favorites);
        iv_favorites = (ImageView) this.findViewById(R.id.iv_favorites);
        rl_bottoms = (RelativeLayout) findViewById(R.id.rl_bottoms);
        layout_data = (LinearLayout) findViewById(R.id.layout_data);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        tv_commission = (TextView) findViewById(R.id.tv_commission);
        iv_commission = (ImageView) findViewById(R.id.iv_commission);

        // 猜你喜欢
        list_goods.setAdapter(adapter = new CommonAdapter<GoodsBean>(this, R.layout.item_listgoods, goodsBeans) {
            @Override
            protected void convert(ViewHolder viewHolder, GoodsBean mData, int position) {

                // 券后价格
                Double moneys = Double.parseDouble(mData.price) - Double.parseDouble(mData.couponprice);

                TextView tv_commission = viewHolder.getView(R.id.tv_commission);
                TextView goods_name = viewHolder.getView(R.id.goods_name);

                // The check runs on every bind, so adapter.notifyDataSetChanged after login is
                // enough to reveal the commission lines.
                if (SPUtils.contains(mContext, "userinfo")) {
                    // 角色
                    String role = (String) SPUtils.get(mContext, "app_info", "role", "");
                    if (role.equals("4")) {
                        tv_commission.setVisibility(View.GONE);
                    } else {
                        tv_commission.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_commission.setVisibility(View.GONE);

                }

                tv_commission.setText("预估佣金:¥" + mData.showCommission);

                // 淘宝和天猫商品
                if (mData.usertype.equals("0")) {
                    draws = getResources().getDrawable(R.drawable.taobao);
                } else if (mData.usertype.equals("1")) {
                    draws = getResources().getDrawable(R.drawable.tianmao);
                }

                // 给文字中添加图片
                String text = "<img src=‘strawberry’ style=\"margin-top: 0 auto;\">&nbsp;&nbsp;<font>" + mData.title + "</font>";
                CharSequence charSequence = Html.fromHtml(text, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        if (source.equals("‘strawberry’")) {
                            drawable = draws;
                            // Bounds must be set before the drawable is returned, because a span
                            // drawable without bounds has zero size and would not be drawn.
                            draws.setBounds(0, 0, draws.getIntrinsicWidth(), draws.getIntrinsicHeight());
                        }
                        return drawable;
                    }
                }, null);
                goods_name.setText(charSequence);
                viewHolder.setText(R.id.tv_volume, "月销" + mData.volume);
                viewHolder.setText(R.id.tv_couponPrice, "劵¥" + mData.couponprice);
                // Rounds to two decimals: 14.899999999999999 × 100 = 1489.9999…, Math.round gives
                // 1490, and 1490 / 100d gives 14.9.
                viewHolder.setText(R.id.tv_money, "¥" + String.valueOf(Math.round(moneys * 100) / 100d));
                viewHolder.setText(R.id.tv_price, "¥" + mData.price);

                // 图片异步加载
                ImageView iv_goods = viewHolder.getView(R.id.iv_goods);
                GlideUtils.loadImage(mContext, mData.pic, R.drawable.imgplaceholders2, R.drawable.imgplaceholders2, iv_goods);
                ImageView ib_video = viewHolder.getView(R.id.ib_video);
                ib_video.setVisibility(View.GONE);
            }
        });

        // 界面加载完成之后获取imagebanner的高度
        ViewTreeObserver vto = banner.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                banner.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                imageHeight = banner.getHeight();
            }
        });

    }

    private void initListenes() {
        btn_back.setOnClickListener(this);
        rl_details.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        layout_yongjin.setOnClickListener(this);
        layout_juan.setOnClickListener(this);
        layout_favorites.setOnClickListener(this);

        //监听scrollview的滚动
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            //这里实现回调接口ScrollViewListener的onScrollChanged（）函数
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // At y <= 0 the title bar is fully transparent. Between 0 and imageHeight, alpha =
                // 255 × y / imageHeight; for example, imageHeight 600 and y 150 give scale 0.25
                // and alpha 63 after truncating 63.75. Past the banner it is opaque white. While
                // imageHeight is 0 the middle branch cannot match, so the division never runs.
                if (y <= 0) {   //设置标题的背景颜色
                    rl_title.setBackgroundColor(Color.argb(0, 255, 255, 255));
                } else if (y > 0 && y <= imageHeight) { //滑动距离小于banner图的高度时，设置背景颜色透明度渐变
                    float scale = (float) y / imageHeight;
                    float alpha = (255 * scale);
                    rl_title.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                } else {    //滑动到banner下面设置普通颜色
                    rl_title.setBackgroundColor(Color.argb(255, 255, 255, 255));
                }
            }
        });

        // 列表点击跳转详情
        list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the shared item state and forces mode "1", so getCouponUrl's callback
                // reads this bean's fields; it then scrolls back to the top, where the reloaded
                // details will appear.
                numIid = goodsBeans.get(position).numiid;
                goodsBean = goodsBeans.get(position);
                is_QJ = "1";
                getCouponUrl(goodsBeans.get(position).numiid);
                getExistFavorites();
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_feedback:
                showFeefbackDialog(this);
                break;

            // Logged in: toggles on the current isFavorites value. Otherwise: opens login for a
            // result with isexit "0", so that onActivityResult can reload afterwards.
            case R.id.layout_favorites:
                if (SPUtils.contains(this, "userinfo")) {
                    // 判断是否已经关注商品
                    if (isFavorites) {
                        getDeleteFavorites();
                    } else {
                        setFavorites();
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;

            case R.id.rl_details:
                // When the panel is hidden, it is shown with the bottom arrow; when it is shown,
                // it is hidden with the top arrow.
                if (isOpen) {
                    iv_details.setImageResource(R.drawable.bottom);
                    layout_details.setVisibility(View.VISIBLE);
                    isOpen = false;
                } else {
                    iv_details.setImageResource(R.drawable.top);
                    layout_details.setVisibility(View.GONE);
                    isOpen = true;

                }
                break;

            case R.id.layout_yongjin:
                // Passes the current gd to ShareActivity; gd is replaced each time goodDetail
                // succeeds for a new item.
                if (SPUtils.contains(this, "userinfo")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("gd", gd);
                    intent.setClass(this, ShareActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;

            case R.id.layout_juan:
                // The link chosen here matches the click_url that getCouponUrl sent to goodDetail:
                // the converted url in modes "0" and "1"; in mode "2", the bean's clickurl when
                // showCommission is "0", otherwise the converted url. The url is empty until
                // getCouponUrl has returned.
                if (SPUtils.contains(this, "userinfo")) {
                    if (is_QJ.equals("1")) {
                        AlibcTrade.show(this,
                                new AlibcPage(url),
                                alibcShowParams,
                                null,
                                exParams,
                                new TradeCallback());
                    } else if (is_QJ.equals("0")) {
                        AlibcTrade.show(this,
                                new AlibcPage(url),
                                alibcShowParams,
                                null,
                                exParams,
                                new TradeCallback());
                    } else if (is_QJ.equals("2")) {
                        if (goodsBean.showCommission.equals("0")) {
                            AlibcTrade.show(this,
                                    new AlibcPage(goodsBean.clickurl),
                                    alibcShowParams,
                                    null,
                                    exParams,
                                    new TradeCallback());
                        } else {
                            AlibcTrade.show(this,
                                    new AlibcPage(url),
                                    alibcShowParams,
                                    null,
                                    exParams,
                                    new TradeCallback());
                        }
                    }


                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isexit", "0");
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            // 未登录时打开的页面没有加载详情，登录后加载
            if ("".equals(numIid)) {
                goodsBean = (GoodsBean) getIntent().getSerializableExtra("goodsBean");
                numIid = goodsBean == null ? getIntent().getStringExtra("numIid") : goodsBean.numiid;
                getCouponUrl(numIid);
            }
            // Favourite state and the list rows depend on login, so both are refreshed even when
            // the details were already loaded.
            getExistFavorites();
            adapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * banner Data
     */
    private void loadBannerData() {
        // Shows a page counter starting at "1/N" and updates it to position + 1 on each page
        // change; for example, 5 pictures on the third page show "3/5". A tap opens the image
        // browser with the whole images array and no starting position.
        banner.setViewUrls(img);
        final int num = img.size();
        tv_num.setBackgroundResource(R.drawable.banner_corner);
        tv_num.setText("1/" + String.valueOf(num));
        Log.v("numnumnumnum", String.valueOf(num));
        banner.setBannerOnPageChangeListener(new BannerView.BannerOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_num.setText(String.valueOf(position + 1) + "/" + num);

            }
        });
        banner.setOnBannerItemClickListener(new BannerView.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(CommodityDetailsActivity.this, ImageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("imgs", images);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 关注商品
     */
    private void setFavorites() {
        // Sends the id under the key good_id, whereas the check and delete calls use numIid. Only
        // a status of "1" changes the UI; any other status, a non-1 resultCode or a network
        // failure leaves it untouched, and no message is shown.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("good_id", numIid);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/User/setFavorites", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("关注商品", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString returns the text of "data" even when it is a nested object,
                        // and that text is parsed again into its own JSONObject.
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));

                        String status = jsObject.getString("status");
                        if (status.equals("1")) {
                            isFavorites = true;
                            tv_favorites.setText("已关注");
                            iv_favorites.setImageResource(R.drawable.icon_ygz);
                            tv_favorites.setTextColor(getResources().getColor(R.color.colorTitle));
                            NToast.shortToast(context, "关注成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 是否关注商品
     */
    private void getExistFavorites() {
        // Unlike set and delete, this call resets the UI to "not followed" for any status other
        // than "1", so it is used to resync after load, item switch and login.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("numIid", numIid);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/User/getExistFavorites", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("是否关注商品", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));

                        String status = jsObject.getString("status");
                        if (status.equals("1")) {
                            isFavorites = true;
                            tv_favorites.setText("已关注");
                            iv_favorites.setImageResource(R.drawable.icon_ygz);
                            tv_favorites.setTextColor(getResources().getColor(R.color.colorTitle));
                        } else {
                            isFavorites = false;
                            tv_favorites.setText("关注");
                            tv_favorites.setTextColor(getResources().getColor(R.color.colorText));
                            iv_favorites.setImageResource(R.drawable.icon_gz_wgz);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 取消关注商品
     */
    private void getDeleteFavorites() {
        // Only a status of "1" switches the UI back to "not followed"; any other reply keeps the
        // followed state.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("numIid", numIid);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/User/getDeleteFavorites", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("取消关注商品", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));

                        String status = jsObject.getString("status");
                        if (status.equals("1")) {
                            isFavorites = false;
                            tv_favorites.setText("关注");
                            tv_favorites.setTextColor(getResources().getColor(R.color.colorText));
                            iv_favorites.setImageResource(R.drawable.icon_gz_wgz);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 反馈弹出框
     */
    public void showFeefbackDialog(Context context) {
        // Builds a new dialog and a new adapter on every call. The list is cleared and content is
        // reset first so that an earlier selection cannot be submitted again. addDataToList must
        // run after mAdapter is assigned because it calls notifyDataSetChanged on it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        builder.setCancelable(true);
        View root = View.inflate(context, R.layout.view_feedback_tip, null);
        final Button bt_cancel = (Button) root.findViewById(R.id.bt_cancel);
        final Button bt_confirm = (Button) root.findViewById(R.id.bt_confirm);
        final MyListView list_feedback = (MyListView) root.findViewById(R.id.list_feedback);
        builder.setView(root);
        final AlertDialog dialog = builder.create();

        mAdapter = new SizeAdapter(this, namesList);
        list_feedback.setAdapter(mAdapter);
        if (namesList.size() > 0) {
            namesList.clear();
        }
        content = "";
        addDataToList();

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses the dialog and posts the reason only after a row has been
                // picked.
                if (content != "") {
                    dialog.dismiss();
                    insertFeedbackCoupon(content);
                } else {
                    NToast.shortToast(CommodityDetailsActivity.this, "请选择反馈条件");
                }
            }
        });

        list_feedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the picked reason's name and tells the adapter which row to highlight
                // before redrawing it.
                content = namesList.get(position).getName();
                mAdapter.setCurrentItem(position);
                mAdapter.setClick(true);
                mAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Appends all three reasons for a logged-in user; otherwise it starts at index 1 and appends
     * two.
     */
    public void addDataToList() {

        if (SPUtils.contains(this, "userinfo")) {
            for (int i = 0; i < datas.length; i++) {
                namesList.add(new SynthesizeBean(datas[i]));
            }
        } else {
            for (int i = 1; i < datas.length; i++) {
                namesList.add(new SynthesizeBean(datas[i]));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the chosen reason with the current numIid as coupon_id, and toasts success or failure
     * according to the status field; network failures are silent.
     */
    private void insertFeedbackCoupon(String content) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("content", content);
        mParams.put("coupon_id", numIid);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/User/insertFeedbackCoupon", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("insertFeedbackCoupon", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));

                        String status = jsObject.getString("status");
                        if (status.equals("1")) {
                            NToast.shortToast(context, "反馈成功");
                        } else {
                            NToast.shortToast(context, "反馈失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 获取商品转链的url
     */
    private void getCouponUrl(final String num_iid) {
        // Opens a loading dialog that both callbacks close before doing anything else. The pid
        // value is not kept, but getString throws JSONException when it is missing, which skips
        // the url assignment and the goodDetail call.
        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        Map<String, String> mParams = new HashMap<>();
        mParams.put("num_iid", num_iid);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/Coupon/getCouponUrl", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("获取商品转链url", response);

                // 取消Loading
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                try {
                    if (resultCode == 1) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));

                        jsObject.getString("pid");
                        url = jsObject.getString("url");

                        // Mode "1" forwards the bean's fields with the converted url. Mode "0"
                        // sends only the id, with every other field empty. Mode "2" forwards the
                        // bean's clickurl when showCommission is "0" and the converted url
                        // otherwise. Nullable optional fields are turned into "" first, while
                        // price, usertype, pic and title are passed as they are.
                        if (is_QJ.equals("1")) {
                            String nick = goodsBean.nick == null ? "" : goodsBean.nick;
                            String bannerPics = goodsBean.bannerPics == null ? "" : goodsBean.bannerPics;
                            String itemUrl = goodsBean.itemUrl == null ? "" : goodsBean.itemUrl;
                            String sellerid = goodsBean.sellerid == null ? "" : goodsBean.sellerid;
                            String volume = goodsBean.volume == null ? "" : goodsBean.volume;

                            goodDetail(num_iid, goodsBean.price, goodsBean.usertype, nick, goodsBean.pic, goodsBean.title, url, bannerPics, itemUrl, sellerid, volume);
                        } else if (is_QJ.equals("0")) {
                            goodDetail(num_iid, "", "", "", "", "", "", "", "", "", "");
                        } else if (is_QJ.equals("2")) {
                            if (goodsBean.showCommission.equals("0")) {
                                String nick = goodsBean.nick == null ? "" : goodsBean.nick;
                                String bannerPics = goodsBean.bannerPics == null ? "" : goodsBean.bannerPics;
                                String itemUrl = goodsBean.itemUrl == null ? "" : goodsBean.itemUrl;
                                String sellerid = goodsBean.sellerid == null ? "" : goodsBean.sellerid;
                                String volume = goodsBean.volume == null ? "" : goodsBean.volume;

                                goodDetail(num_iid, goodsBean.price, goodsBean.usertype, nick, goodsBean.pic, goodsBean.title, goodsBean.clickurl, bannerPics, itemUrl, sellerid, volume);
                            } else {
                                String nick = goodsBean.nick == null ? "" : goodsBean.nick;
                                String bannerPics = goodsBean.bannerPics == null ? "" : goodsBean.bannerPics;
                                String itemUrl = goodsBean.itemUrl == null ? "" : goodsBean.itemUrl;
                                String sellerid = goodsBean.sellerid == null ? "" : goodsBean.sellerid;
                                String volume = goodsBean.volume == null ? "" : goodsBean.volume;

                                goodDetail(num_iid, goodsBean.price, goodsBean.usertype, nick, goodsBean.pic, goodsBean.title, url, bannerPics, itemUrl, sellerid, volume);
                            }

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                LoadingDialogUtils.closeDialog(mLoadingDialog);
                NToast.shortToast(context, "网络已断开,请检查网络设置");
            }
        });
    }

    /**
     * 商品详情
     */
    private void goodDetail(String num_iids, String zk_final_price, String userType, String nick, String pic,
                            String title, String click_url, String banner, String item_url, String seller_id,
                            String volume) {
        // Posts all eleven fields as strings, then fills the header from the "cur_coupon" object
        // of the reply. Only after that succeeds does it start the description and recommendation
        // requests, so neither runs for an item whose details failed to load.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("num_iid", num_iids);
        mParams.put("zk_final_price", zk_final_price);
        mParams.put("userType", userType);
        mParams.put("nick", nick);
        mParams.put("pic", pic);
        mParams.put("title", title);
        mParams.put("click_url", click_url);
        mParams.put("banner", banner);
        mParams.put("item_url", item_url);
        mParams.put("seller_id", seller_id);
        mParams.put("volume", volume);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/Coupon/goodDetail", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("商品详情", response);
                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));

                        String strs = jsObject.getString("cur_coupon");

                        // GoodsDetails supplies every value shown below; gd is also what the share
                        // button later passes on.
                        gd = JsonUtils.jsonToObject(strs, GoodsDetails.class);

                        // 券后价格
                        Double moneys = Double.parseDouble(gd.price) - Double.parseDouble(gd.couponprice);

                        // 淘宝和天猫商品
                        if (gd.usertype.equals("0")) {
                            draw = getResources().getDrawable(R.drawable.taobao);
                        } else if (gd.usertype.equals("1")) {
                            draw = getResources().getDrawable(R.drawable.tianmao);
                        }

                        // 给文字中添加图片
                        String text = "<img src=‘strawberry’ style=\"margin-top: 0 auto;\">&nbsp;&nbsp;<font>" + gd.title + "</font>";
                        CharSequence charSequence = Html.fromHtml(text, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = null;
                                if (source.equals("‘strawberry’")) {
                                    drawable = draw;
                                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                                }
                                return drawable;
                            }
                        }, null);
                        goods_name.setText(charSequence);

                        tv_volume.setText("月销" + gd.volume);
                        tv_couponPrice.setText("劵¥" + gd.couponprice);
                        tv_money.setText("¥" + String.valueOf(Math.round(moneys * 100) / 100d));
                        tv_couponPrice1.setText("¥" + gd.couponprice);
                        // 角色
                        String role = (String) SPUtils.get(CommodityDetailsActivity.this, "app_info", "role", "");
                        if (role.equals("4")) {
                            tv_commission.setText("分享宝贝");
                            iv_commission.setVisibility(View.VISIBLE);
                        } else {
                            tv_commission.setText("佣金:¥" + gd.showCommission);
                            iv_commission.setVisibility(View.GONE);
                        }

                        // Splits bannerPics on commas; for example, "a.jpg,b.jpg" gives two
                        // pictures. split never returns null, and an empty string yields one empty
                        // element. img is cleared first so that switching items replaces the
                        // banner instead of appending to it.
                        images = gd.bannerPics.split(",");
                        if (img.size() > 0) {
                            img.clear();
                        }
                        // 轮播图数据
                        if (images != null && images.length > 0) {
                            for (int i = 0; i < images.length; i++) {
                                String str = images[i];
                                img.add(str);
                            }
                        }
                        // Reveals the content and hides layout_data, the empty-state view, before
                        // loading the banner, description and recommendations.
                        btn_feedback.setVisibility(View.VISIBLE);
                        layout_data.setVisibility(View.GONE);
                        rl_bottoms.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        loadBannerData();
                        getItemDescx(num_iids);
                        guessLike(num_iids);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 数据为空
                } else if (resultCode == -2) {
                    btn_feedback.setVisibility(View.GONE);
                    rl_bottoms.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    layout_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {
                NToast.shortToast(context, "网络已断开,请检查网络设置");
            }
        });
    }

    /**
     * 商品图片描述
     */
    private void getItemDescx(String num_iid) {

        Map<String, String> mParams = new HashMap<>();
        // The data parameter is JSON text built by concatenation with the id unquoted; for
        // example, id 123 gives {"item_num_id":123}.
        mParams.put("data", "{\"item_num_id\":" + num_iid + "}");
        mParams.put("type", "json");
        mParams.put("dataType", "json");

        HttpHelper.postRequest(this, "https://hws.m.taobao.com/cache/mtop.wdetail.getItemDescx/4.1", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("获取商品详情图片描述", response);

                if (resultCode == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject jsObject = new JSONObject(jsonObject.getString("data"));
                        // pages is an array, so getString returns its JSON text, in which org.json
                        // writes each closing tag as <\/img> or <\/txt>; the replacements below
                        // match that escaped form.
                        String strs = jsObject.getString("pages");

                        // 去除[]
                        strs = strs.replaceAll("\\[", "").replaceAll("\\]", "");
                        // 去除“
                        strs = strs.replaceAll("\"", "");
                        // 去除,
                        strs = strs.replaceAll(",", "");
                        // 图片重置长宽
                        strs = strs.replaceAll("<img>", "<img src=\"").replaceAll("<\\\\/img>", "\" width=\"100%\" height=\"auto\" />");
                        // 文字居中
                        strs = strs.replaceAll("<txt>", "<h3 align=\"center\">").replaceAll("<\\\\/txt>", "</h3>");

                        // Loaded with a null base URL, so the description's image URLs must be
                        // absolute to load.
                        webview.loadDataWithBaseURL(null, strs, "text/html", "utf-8", null);
                        LogUtil.v("图片", strs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * 猜你喜欢
     */
    private void guessLike(String num_iid) {
        // Replaces the recommendation list with the reply's data array. An empty array shows a "no
        // data" toast, and any exception during parsing is swallowed without a message.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("num_iid", num_iid);

        HttpHelper.postRequest(this, "https://api.shop-server.example:10088/duoduo/app/Coupon/guessLike", mParams, new HttpHelper.SetOnRequestResultListenes() {
            @Override
            public void success(String response, int id, int resultCode) {
                LogUtil.v("获取猜你喜欢列表", response);
                try {
                    if (resultCode == 1) {
                        if (goodsBeans.size() > 0) {
                            goodsBeans.clear();
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsArray = jsonObject.getJSONArray("data");
                        if (jsArray != null && jsArray.length() > 0) {
                            for (int i = 0; i < jsArray.length(); i++) {
                                String itemlist = jsArray.getString(i);
                                GoodsBean ibean = JsonUtils.jsonToObject(itemlist, GoodsBean.class);
                                goodsBeans.add(ibean);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            NToast.shortToast(context, "暂无数据");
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

    /**
     * Purchase result handler for AlibcTrade.show: the cart and payment success branches do
     * nothing, and a failure shows the SDK's error code and message in a toast.
     */
    private class TradeCallback implements AlibcTradeCallback {
        @Override
        public void onTradeSuccess(AlibcTradeResult tradeResult) {
            if (tradeResult.resultType.equals(AlibcResultType.TYPECART)){
                //加购成功
            } else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)) {
                //支付成功
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            Toast.makeText(CommodityDetailsActivity.this, "电商SDK出错,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();

        }
    }

}
