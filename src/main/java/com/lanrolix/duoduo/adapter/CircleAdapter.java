/*
 * Binds the share-post list, where each row has a title, a description, a share button and a grid
 * of coupon goods. Each row builds its own GoodAdapter from that item's coupon list, and tapping a
 * grid cell opens the product details screen with that good's numIid. Share taps are not handled
 * here. The button's tag carries the row position, and the caller's MyClickListener receives that
 * position through myOnClick.
 */
package com.lanrolix.duoduo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.duoduo.CommodityDetailsActivity;
import com.lanrolix.duoduo.R;
import com.lanrolix.duoduo.bean.CircleBean;
import com.lanrolix.duoduo.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现领卷adapter
 *
 */
public class CircleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Reassigned on every bind that has coupons, so it holds the coupon list of the row bound most
     * recently.
     */
    private List<CouponBean> clist = new ArrayList<>();//图片数据源集合
    private GoodAdapter goodsAdapter;
    private List<CircleBean> list = new ArrayList<>();
    private Context mContext;
    private MyClickListener mListener;

    public CircleAdapter(Context ctx, List<CircleBean> li, MyClickListener mListener) {
        mContext = ctx;
        // Keeps the caller's list itself, so the caller's changes show after notifyDataSetChanged.
        list = li;
        this.mListener = mListener;
        inflater = LayoutInflater.from(mContext);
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
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder mHolder;
        // Recycles row views through the Holder stored in the view tag, so the findViewById
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            mHolder = new Holder();
            convertView = inflater.inflate(R.layout.item_circle, null);
            mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            mHolder.layout_share = (LinearLayout) convertView.findViewById(R.id.layout_share);
            mHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        mHolder.tv_title.setText(list.get(position).getTitle());
        mHolder.tv_description.setText(list.get(position).getDescription());
        // A new GoodAdapter is made on each bind, because a recycled row's grid may have shown a
        // different item's goods.
        if (list.get(position).getClist().size()>0) {
            clist = list.get(position).getClist();
            goodsAdapter = new GoodAdapter(mContext, clist);
            mHolder.gridview.setAdapter(goodsAdapter);
            mHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    if (clist.size() > 0) {
                        Intent mIntent = new Intent(mContext, CommodityDetailsActivity.class);
                        // Reads the good through the captured row position, not the shared clist
                        // field, so it opens the item in the row that was tapped.
                        mIntent.putExtra("numIid", list.get(position).getClist().get(i).getnumiid());
                        mIntent.putExtra("is_QJ", "0");
                        mContext.startActivity(mIntent);
                    }

                }
            });
        } else {
            // Clears the grid so a recycled row does not keep showing another item's goods.
            mHolder.gridview.setAdapter(null);
        }
        // The row position is kept in the tag for MyClickListener to read back. One listener
        // instance serves every row.
        mHolder.layout_share.setTag(position);
        mHolder.layout_share.setOnClickListener(mListener);//给分享按钮添加监听事件
        return convertView;
    }

    /**
     * Adapts a plain click into myOnClick(position, view). It expects the view's tag to be an
     * Integer position, as getView sets on layout_share.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    class Holder {
        LinearLayout layout_share;
        TextView tv_title;
        TextView tv_description;
        GridView gridview;
    }
}
