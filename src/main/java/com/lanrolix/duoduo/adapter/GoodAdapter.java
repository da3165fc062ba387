/*
 * Lists coupons in cells built in code. Each cell is a vertical stack of a 100 dp picture, a
 * one-line title cut off with an ellipsis, and a line with the price and coupon amount. Cells are
 * created once and reused through convertView, so getView only rebinds the three children.
 */
package com.lanrolix.duoduo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrolix.duoduo.bean.CouponBean;

import java.util.List;

/**
 * Coupons of one circle post: picture, title and price.
 */
public class GoodAdapter extends BaseAdapter {
    private Context mContext;
    private List<CouponBean> list;

    public GoodAdapter(Context context, List<CouponBean> list) {
        mContext = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is always a LinearLayout made below, since this adapter returns no other
        // kind of view.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This converts dp to pixels as 100 times density, so a 2.0 density screen gets 200
            // px; the cast drops any fraction.
            int h = (int) (100 * mContext.getResources().getDisplayMetrics().density);
            cell.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            TextView title = new TextView(mContext);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(12);
            title.setTextColor(Color.parseColor("#333333"));
            cell.addView(title);
            TextView price = new TextView(mContext);
            price.setTextSize(12);
            price.setTextColor(Color.parseColor("#FA6629"));
            cell.addView(price);
        }
        CouponBean bean = list.get(position);
        // The children are found by position (0 picture, 1 title, 2 price), matching the order
        // they were added above. The price line joins both amounts: price "9.9" with couponprice
        // "5" shows as "¥9.9  券¥5".
        Glide.with(mContext).load(bean.pic).into((ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(bean.title);
        ((TextView) cell.getChildAt(2)).setText("¥" + bean.price + "  券¥" + bean.couponprice);
        return cell;
    }
}
