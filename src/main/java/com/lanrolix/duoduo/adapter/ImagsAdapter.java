/*
 * Lists picture URLs for a share screen, each cell a 100 dp picture with a check box in the top
 * end corner. The tick state of each row lives in the static map isSelected, keyed by position,
 * which is filled with false for every position when the adapter is built. Other code can
 * therefore read the choices without holding the adapter.
 */
package com.lanrolix.duoduo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

/**
 * Share screen's pictures, each with a box to add it to the share. Nothing is ticked at first:
 * the share carries the poster while its own box is ticked, the pictures are extras.
 */
public class ImagsAdapter extends BaseAdapter {
    /**
     * Because the map is static, building a new adapter replaces it for every reader. Positions
     * added to list after construction have no entry and read as unticked.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private Context mContext;
    private List<String> list;

    public ImagsAdapter(Context context, List<String> list) {
        mContext = context;
        this.list = list;
        isSelected = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(mContext);
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int h = (int) (100 * mContext.getResources().getDisplayMetrics().density);
            cell.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h));
            CheckBox cb = new CheckBox(mContext);
            // The check box is not focusable, so it does not take focus from the row and item
            // clicks still reach the list.
            cb.setFocusable(false);
            cell.addView(cb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        ImageView iv = (ImageView) cell.getChildAt(0);
        CheckBox cb = (CheckBox) cell.getChildAt(1);
        Glide.with(mContext).load(list.get(position)).into(iv);
        // The listener is cleared before setChecked. Otherwise, restoring a reused cell would fire
        // the previous row's listener and overwrite that row's entry.
        cb.setOnCheckedChangeListener(null);
        Boolean checked = isSelected.get(position);
        // A missing entry counts as false, which also avoids unboxing a null.
        cb.setChecked(checked != null && checked);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the final parameter of this bind, so the tick is stored for the row
                // this cell currently shows.
                isSelected.put(position, isChecked);
            }
        });
        return cell;
    }
}
