/*
 * Feeds a RecyclerView grid of picked pictures, each cell built in code 80 dp tall with 4 dp
 * padding. While the count is below selectMax, an add cell follows the last picture and tapping it
 * calls the constructor's listener. Tapping a picture calls the optional item listener with its
 * current position. setList and setSelectMax only store values, so the caller must notify the
 * adapter afterwards.
 */
package com.lanrolix.duoduo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked pictures, followed by an "add" cell while fewer than the maximum are picked.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;
    private Context mContext;
    /**
     * The list starts empty so getItemCount works before setList, and setList replaces this
     * reference rather than filling it.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * The default cap is nine pictures, and once list reaches the cap the add cell disappears.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three pictures give 4 items, the last being the add cell; nine
        // pictures give exactly 9 items and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The only add position is list.size(). When the list is full that position lies beyond
        // getItemCount, so it is never requested.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = mContext.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(mContext);
        // The cell is the item root, so it takes RecyclerView.LayoutParams: width fills the column
        // and height is 80 dp scaled by density.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (80 * density)));
        int pad = (int) (4 * density);
        cell.setPadding(pad, pad, pad, pad);
        View content;
        if (viewType == TYPE_ADD) {
            TextView add = new TextView(mContext);
            add.setText("+");
            add.setTextSize(30);
            add.setTextColor(Color.parseColor("#999999"));
            add.setGravity(Gravity.CENTER);
            add.setBackgroundColor(Color.parseColor("#EEEEEE"));
            content = add;
        } else {
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            content = iv;
        }
        cell.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return new ViewHolder(cell, content);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled only within their view type, so a picture holder always has an
        // ImageView as content and the cast below holds.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is called without a null check, so the constructor's listener must not
                    // be null.
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
        } else {
            Glide.with(mContext).load(list.get(position).getPath()).into((ImageView) holder.content);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getAdapterPosition is read at click time rather than using the bound
                        // position, so the index stays right after items move. It can be
                        // NO_POSITION (-1) while an update is pending.
                        mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                    }
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cell's inner view: the add TextView or the picture ImageView, depending on the view
         * type the holder was created for.
         */
        View content;

        ViewHolder(View itemView, View content) {
            super(itemView);
            this.content = content;
        }
    }

    /**
     * The add cell raises this, and it is the only listener the adapter requires.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
