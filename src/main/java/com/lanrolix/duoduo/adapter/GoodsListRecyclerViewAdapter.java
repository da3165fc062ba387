/*
 * Renders goods rows in one of two layouts, grid or list, chosen for all rows by the isGridView
 * flag. Each bind shows the title with a platform icon drawn before it through an inline HTML
 * image. It also shows the coupon price, the price after the coupon, monthly sales and a
 * commission line. The commission line is hidden unless stored user info exists and the stored
 * role is not "4". When IsVideo is set, a video button appears and opens VideoActivity with the
 * good's videoId. The two branches of getView match except for layouts and label text.
 */
package com.lanrolix.duoduo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.VideoActivity;
import com.lanrolix.duoduo.bean.GoodsBean;
import com.lanrolix.duoduo.utils.GlideUtils;
import com.lanrolix.duoduo.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsListRecyclerViewAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * View type ids. They must stay within 0 to getViewTypeCount() - 1, as ListView requires.
     */
    final int TYPE_GRID = 0;
    final int TYPE_LIST = 1;
    /**
     * Public and read on every bind. Changing it and then calling notifyDataSetChanged switches
     * every row to the other layout.
     */
    public Boolean isGridView;
    public Boolean IsVideo;
    private List<GoodsBean> list = new ArrayList<>();
    Context mContext;
    private String userType = "";
    /**
     * Per-adapter platform icons for the grid and list branches. The ImageGetter callbacks read
     * them while Html.fromHtml runs during the same bind.
     */
    private Drawable draw, draws;

    public GoodsListRecyclerViewAdapter(Context context, List<GoodsBean> list, Boolean isGridView, Boolean IsVideo) {
        this.list = list;
        mContext = context;
        this.isGridView = isGridView;
        this.IsVideo = IsVideo;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type at any moment, because the type depends only on the
        // adapter-wide flag.
        return isGridView ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give ListView separate recycle pools, so a grid row view is never handed back
        // for a list row.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder gridHolder = null;
        ListViewHolder listHolder = null;

        int type = getItemViewType(position);
        // The holder type is chosen by the row type, and the recycled view's tag is cast to the
        // matching class. This works because the pools are kept apart by view type.
        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);
            // 按当前所需的样式，确定new的布局
            switch (type) {
                case TYPE_GRID:
                    convertView = inflater.inflate(R.layout.item_goods,
                            parent, false);
                    gridHolder = new GridViewHolder();
                    gridHolder.iv_goods = (ImageView) convertView
                            .findViewById(R.id.iv_goods);
                    gridHolder.goods_name = (TextView) convertView
                            .findViewById(R.id.goods_name);
                    gridHolder.tv_commission = (TextView) convertView
                            .findViewById(R.id.tv_commission);
                    gridHolder.tv_volume = (TextView) convertView
                            .findViewById(R.id.tv_volume);
                    gridHolder.tv_couponPrice = (TextView) convertView
                            .findViewById(R.id.tv_couponPrice);
                    gridHolder.tv_money = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    gridHolder.tv_price = (TextView) convertView
                            .findViewById(R.id.tv_price);
                    gridHolder.ib_video = (ImageView) convertView
                            .findViewById(R.id.ib_video);
                    convertView.setTag(gridHolder);
                    break;
                case TYPE_LIST:
                    convertView = inflater.inflate(R.layout.item_listgoods,
                            parent, false);
                    listHolder = new ListViewHolder();
                    listHolder.iv_goods = (ImageView) convertView
                            .findViewById(R.id.iv_goods);
                    listHolder.goods_name = (TextView) convertView
                            .findViewById(R.id.goods_name);
                    listHolder.tv_commission = (TextView) convertView
                            .findViewById(R.id.tv_commission);
                    listHolder.tv_volume = (TextView) convertView
                            .findViewById(R.id.tv_volume);
                    listHolder.tv_couponPrice = (TextView) convertView
                            .findViewById(R.id.tv_couponPrice);
                    listHolder.tv_money = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    listHolder.tv_price = (TextView) convertView
                            .findViewById(R.id.tv_price);
                    listHolder.ib_video = (ImageView) convertView
                            .findViewById(R.id.ib_video);
                    convertView.setTag(listHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_GRID:
                    gridHolder = (GridViewHolder) convertView.getTag();
                    break;
                case TYPE_LIST:
                    listHolder = (ListViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_GRID:
                if (IsVideo) {
                    gridHolder.ib_video.setVisibility(View.VISIBLE);
                } else {
                    gridHolder.ib_video.setVisibility(View.GONE);
                }
                // usertype "0" and "1" each pick a platform label and icon. A null usertype clears
                // both, so no icon is drawn.
                if (list.get(position).usertype == null) {
                    userType = "";
                    draw = null;
                } else if (list.get(position).usertype.equals("0")) {
                    userType = "淘宝";
                    draw = mContext.getResources().getDrawable(R.drawable.taobao);
                } else if (list.get(position).usertype.equals("1")) {
                    userType = "天猫";
                    draw = mContext.getResources().getDrawable(R.drawable.tianmao);
                }
                // Price after the coupon, for example "19.9" - "5" = 14.9. Non-numeric price text
                // throws NumberFormatException here.
                final Double money = Double.parseDouble(list.get(position).price) - Double.parseDouble(list.get(position).couponprice);
                // The img src token is matched by the ImageGetter below, curly quotes included.
                // The &nbsp; pair spaces the icon from the title.
                String html = "<img src=‘strawberry’ style=\"margin-top: 0 auto;\">&nbsp;&nbsp;<font>" + list.get(position).title + "</font>";
                CharSequence text = Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        // Bounds must be set to the intrinsic size, or the image span would have
                        // zero size and not be drawn. Returning null leaves no usable icon.
                        if (source.equals("‘strawberry’") && draw != null) {//设置显示本地图片
                            draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                            drawable = draw;
                        }
                        return drawable;
                    }
                }, null);
                gridHolder.goods_name.setText(text);
                // The commission line shows only when the "userinfo" key exists and the stored
                // role is not "4".
                if (SPUtils.contains(mContext, "userinfo")) {
                    if (((String) SPUtils.get(mContext, "app_info", "role", "")).equals("4")) {
                        gridHolder.tv_commission.setVisibility(View.GONE);
                    } else {
                        gridHolder.tv_commission.setVisibility(View.VISIBLE);
                    }
                } else {
                    gridHolder.tv_commission.setVisibility(View.GONE);
                }
                gridHolder.tv_commission.setText("预估佣金:¥" + list.get(position).showCommission);
                gridHolder.tv_volume.setText("月销" + list.get(position).volume);
                gridHolder.tv_couponPrice.setText("劵¥" + list.get(position).couponprice);
                // Rounds to two decimals to hide floating-point error. For example, 99.99 - 20
                // gives about 79.98999, times 100 rounds to 7999, which shows as 79.99.
                gridHolder.tv_money.setText("¥" + String.valueOf(Math.round(money * 100) / 100.0));
                // In the grid layout the label gets "价¥" appended here. A null usertype therefore
                // shows just "价¥" followed by the price.
                gridHolder.tv_price.setText(userType + "价¥" + list.get(position).price);
                //设置图片
                GlideUtils.loadImage(mContext, list.get(position).pic, R.drawable.imgplaceholders2
                        , R.drawable.imgplaceholders2, gridHolder.iv_goods);
                // The listener is reset on every bind so a recycled view opens the video of the
                // row now shown.
                gridHolder.ib_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mContext, VideoActivity.class);
                        mIntent.putExtra("url_video", list.get(position).videoId);
                        mContext.startActivity(mIntent);
                    }
                });
                break;
            case TYPE_LIST:
                if (IsVideo) {
                    listHolder.ib_video.setVisibility(View.VISIBLE);
                } else {
                    listHolder.ib_video.setVisibility(View.GONE);
                }
                if (list.get(position).usertype == null) {
                    userType = "";
                    draws = null;
                } else if (list.get(position).usertype.equals("0")) {
                    // In the list layout the label already holds "价¥", so a null usertype shows
                    // the bare price.
                    userType = "淘宝价¥";
                    draws = mContext.getResources().getDrawable(R.drawable.taobao);
                } else if (list.get(position).usertype.equals("1")) {
                    userType = "天猫价¥";
                    draws = mContext.getResources().getDrawable(R.drawable.tianmao);
                }
                // Same after-coupon calculation as the grid branch, with the same rounding below.
                final Double moneys = Double.parseDouble(list.get(position).price) - Double.parseDouble(list.get(position).couponprice);
                String htmls = "<img src=‘strawberry’ style=\"margin: 0 auto;\">&nbsp;&nbsp;<font>" + list.get(position).title + "</font>";
                CharSequence texts = Html.fromHtml(htmls, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        if (source.equals("‘strawberry’") && draws != null) {
                            draws.setBounds(0, 0, draws.getIntrinsicWidth(), draws.getIntrinsicHeight());
                            drawable = draws;
                        }
                        return drawable;
                    }
                }, null);
                listHolder.goods_name.setText(texts);
                if (SPUtils.contains(mContext, "userinfo")) {
                    if (((String) SPUtils.get(mContext, "app_info", "role", "")).equals("4")) {
                        listHolder.tv_commission.setVisibility(View.GONE);
                    } else {
                        listHolder.tv_commission.setVisibility(View.VISIBLE);
                    }
                } else {
                    listHolder.tv_commission.setVisibility(View.GONE);
                }
                listHolder.tv_commission.setText("预估佣金:¥" + list.get(position).showCommission);
                listHolder.tv_volume.setText("月销" + list.get(position).volume);
                listHolder.tv_couponPrice.setText("劵¥" + list.get(position).couponprice);
                listHolder.tv_money.setText("¥" + String.valueOf(Math.round(moneys * 100) / 100.0));
                // userType is prepended directly here, since this branch's label already ends in
                // "价¥".
                listHolder.tv_price.setText(userType + list.get(position).price);
                //设置图片
                GlideUtils.loadImage(mContext, list.get(position).pic, R.drawable.imgplaceholders2
                        , R.drawable.imgplaceholders2, listHolder.iv_goods);
                listHolder.ib_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mContext, VideoActivity.class);
                        mIntent.putExtra("url_video", list.get(position).videoId);
                        mContext.startActivity(mIntent);
                    }
                });
                break;
        }
        return convertView;
    }

    public class GridViewHolder {
        private ImageView iv_goods;// 商品图
        private TextView goods_name;// 商品名称
        private TextView tv_commission;// 预估佣金
        private TextView tv_volume;// 销量
        private TextView tv_couponPrice;// 优惠券信息
        private TextView tv_money;// 券后价
        private TextView tv_price;// 原价
        private ImageView ib_video;

    }

    public class ListViewHolder {
        private ImageView iv_goods;// 商品图
        private TextView goods_name;// 商品名称
        private TextView tv_commission;// 预估佣金
        private TextView tv_volume;// 销量
        private TextView tv_couponPrice;// 优惠券信息
        private TextView tv_money;// 券后价
        private TextView tv_price;// 原价
        private ImageView ib_video;

    }
}
