/*
 * Lists feedback reasons as padded text rows built in code and highlights one of them. The
 * highlight needs both setCurrentItem for the index and setClick(true). The setters only store
 * values, so the caller must refresh the list to see the change.
 */
package com.lanrolix.duoduo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolix.duoduo.bean.SynthesizeBean;

import java.util.List;

/**
 * Reasons of the coupon feedback dialog; the chosen one is marked.
 */
public class SizeAdapter extends BaseAdapter {
    private Context mContext;
    private List<SynthesizeBean> list;
    /**
     * -1 means no row is chosen, since no position equals it.
     */
    private int currentItem = -1;
    private boolean click;

    public SizeAdapter(Context context, List<SynthesizeBean> list) {
        mContext = context;
        this.list = list;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public void setClick(boolean click) {
        this.click = click;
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
        TextView tv = (TextView) convertView;
        if (tv == null) {
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            tv = new TextView(mContext);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(15);
        }
        // With currentItem 2 and click false nothing is highlighted; setting click to true then
        // marks row 2 in orange on a pale background.
        boolean chosen = click && position == currentItem;
        tv.setText(list.get(position).getName());
        tv.setTextColor(chosen ? Color.parseColor("#FA6629") : Color.parseColor("#333333"));
        // Both branches set the color and the background, so a reused row never keeps an old
        // highlight.
        tv.setBackgroundColor(chosen ? Color.parseColor("#FFF1EB") : Color.TRANSPARENT);
        return tv;
    }
}
