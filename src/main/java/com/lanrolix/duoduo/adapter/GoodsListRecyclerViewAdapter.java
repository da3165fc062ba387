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
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    public Boolean isGridView;
    public Boolean IsVideo;
    private List<GoodsBean> list = new ArrayList<>();
    Context mContext;
    private String userType = "";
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
        return isGridView ? TYPE_1 : TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;

        int type = getItemViewType(position);
        if (convertView == null) {
            inflater = LayoutInflater.from(mContext);
            // 按当前所需的样式，确定new的布局
            switch (type) {
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.item_goods,
                            parent, false);
                    holder1 = new ViewHolder1();
                    holder1.iv_goods = (ImageView) convertView
                            .findViewById(R.id.iv_goods);
                    holder1.goods_name = (TextView) convertView
                            .findViewById(R.id.goods_name);
                    holder1.tv_commission = (TextView) convertView
                            .findViewById(R.id.tv_commission);
                    holder1.tv_volume = (TextView) convertView
                            .findViewById(R.id.tv_volume);
                    holder1.tv_couponPrice = (TextView) convertView
                            .findViewById(R.id.tv_couponPrice);
                    holder1.tv_money = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    holder1.tv_price = (TextView) convertView
                            .findViewById(R.id.tv_price);
                    holder1.ib_video = (ImageView) convertView
                            .findViewById(R.id.ib_video);
                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    convertView = inflater.inflate(R.layout.item_listgoods,
                            parent, false);
                    holder2 = new ViewHolder2();
                    holder2.iv_goods = (ImageView) convertView
                            .findViewById(R.id.iv_goods);
                    holder2.goods_name = (TextView) convertView
                            .findViewById(R.id.goods_name);
                    holder2.tv_commission = (TextView) convertView
                            .findViewById(R.id.tv_commission);
                    holder2.tv_volume = (TextView) convertView
                            .findViewById(R.id.tv_volume);
                    holder2.tv_couponPrice = (TextView) convertView
                            .findViewById(R.id.tv_couponPrice);
                    holder2.tv_money = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    holder2.tv_price = (TextView) convertView
                            .findViewById(R.id.tv_price);
                    holder2.ib_video = (ImageView) convertView
                            .findViewById(R.id.ib_video);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_1:
                if (IsVideo) {
                    holder1.ib_video.setVisibility(View.VISIBLE);
                } else {
                    holder1.ib_video.setVisibility(View.GONE);
                }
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
                final Double money = Double.parseDouble(list.get(position).price) - Double.parseDouble(list.get(position).couponprice);
                String html = "<img src=‘strawberry’ style=\"margin-top: 0 auto;\">&nbsp;&nbsp;<font>" + list.get(position).title + "</font>";
                CharSequence text = Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        if (source.equals("‘strawberry’") && draw != null) {//设置显示本地图片
                            draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                            drawable = draw;
                        }
                        return drawable;
                    }
                }, null);
                holder1.goods_name.setText(text);
                if (SPUtils.contains(mContext, "userinfo")) {
                    if (((String) SPUtils.get(mContext, "app_info", "role", "")).equals("4")) {
                        holder1.tv_commission.setVisibility(View.GONE);
                    } else {
                        holder1.tv_commission.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder1.tv_commission.setVisibility(View.GONE);
                }
                holder1.tv_commission.setText("预估佣金:¥" + list.get(position).showCommission);
                holder1.tv_volume.setText("月销" + list.get(position).volume);
                holder1.tv_couponPrice.setText("劵¥" + list.get(position).couponprice);
                holder1.tv_money.setText("¥" + String.valueOf(Math.round(money * 100) / 100.0));
                holder1.tv_price.setText(userType + "价¥" + list.get(position).price);
                //设置图片
                GlideUtils.loadImage(mContext, list.get(position).pic, R.drawable.imgplaceholders2
                        , R.drawable.imgplaceholders2, holder1.iv_goods);
                holder1.ib_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(mContext, VideoActivity.class);
                        mIntent.putExtra("url_video", list.get(position).videoId);
                        mContext.startActivity(mIntent);
                    }
                });
                break;
            case TYPE_2:
                if (IsVideo) {
                    holder2.ib_video.setVisibility(View.VISIBLE);
                } else {
                    holder2.ib_video.setVisibility(View.GONE);
                }
                if (list.get(position).usertype == null) {
                    userType = "";
                    draws = null;
                } else if (list.get(position).usertype.equals("0")) {
                    userType = "淘宝价¥";
                    draws = mContext.getResources().getDrawable(R.drawable.taobao);
                } else if (list.get(position).usertype.equals("1")) {
                    userType = "天猫价¥";
                    draws = mContext.getResources().getDrawable(R.drawable.tianmao);
                }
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
                holder2.goods_name.setText(texts);
                if (SPUtils.contains(mContext, "userinfo")) {
                    if (((String) SPUtils.get(mContext, "app_info", "role", "")).equals("4")) {
                        holder2.tv_commission.setVisibility(View.GONE);
                    } else {
                        holder2.tv_commission.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder2.tv_commission.setVisibility(View.GONE);
                }
                holder2.tv_commission.setText("预估佣金:¥" + list.get(position).showCommission);
                holder2.tv_volume.setText("月销" + list.get(position).volume);
                holder2.tv_couponPrice.setText("劵¥" + list.get(position).couponprice);
                holder2.tv_money.setText("¥" + String.valueOf(Math.round(moneys * 100) / 100.0));
                holder2.tv_price.setText(userType + list.get(position).price);
                //设置图片
                GlideUtils.loadImage(mContext, list.get(position).pic, R.drawable.imgplaceholders2
                        , R.drawable.imgplaceholders2, holder2.iv_goods);
                holder2.ib_video.setOnClickListener(new View.OnClickListener() {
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

    public class ViewHolder1 {
        private ImageView iv_goods;// 商品图
        private TextView goods_name;// 商品名称
        private TextView tv_commission;// 预估佣金
        private TextView tv_volume;// 销量
        private TextView tv_couponPrice;// 优惠券信息
        private TextView tv_money;// 券后价
        private TextView tv_price;// 原价
        private ImageView ib_video;

    }

    public class ViewHolder2 {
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
