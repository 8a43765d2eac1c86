/*
 * Fills the profile screen's option grid: one button per item id (account manager, help, bind
 * account, see NeProfileActivity.ITEM_*), labelled from the strings ne_sh_profile_item_<id>. A tap
 * on a button reports its item id to the ItemClickListener.
 */
package com.netease.npsdk.sh.profile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

/**
 * Each row is a button for one item id; the id, not the position, is what taps report.
 */
public class ProfileAdapter extends BaseAdapter {

    /**
     * Gets the item id of the tapped button, e.g. an NeProfileActivity.ITEM_* value.
     */
    public interface ItemClickListener {
        void onItemClick(int itemId);
    }

    private final Activity mActivity;
    private final List<Integer> mItems;
    /**
     * May stay null; taps then do nothing.
     */
    private ItemClickListener mListener;

    public ProfileAdapter(Activity activity, List<Integer> items) {
        mActivity = activity;
        // The list is held as given, so its order is the grid order.
        mItems = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id itself serves as the row id, so ids stay tied to items if the order changes;
        // the Integer is unboxed and widened to long.
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their view; text and listener are reset below for the new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(
                    ResourceUtils.getLayoutId(mActivity, "ne_sh_profile_item"), parent, false);
        }
        // Final so the click listener can capture the id of this row.
        final int itemId = mItems.get(position);
        Button button = (Button) convertView.findViewById(ResourceUtils.getResourceId(mActivity, "profile_item"));
        // The label is looked up by a built name, e.g. item id 2 reads the string
        // "ne_sh_profile_item_2".
        button.setText(ResourceUtils.getString(mActivity, "ne_sh_profile_item_" + itemId));
        // A new listener on every bind replaces the one from the recycled row, so a tap reports
        // this row's id, not an earlier one.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the grid is drawn still gets
                // taps.
                if (mListener != null) {
                    mListener.onItemClick(itemId);
                }
            }
        });
        return convertView;
    }
}
