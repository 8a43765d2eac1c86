/*
 * Fills the avatar picker's grid with the avatar images at the given URLs (loaded through
 * ImageLoader) and marks the one chosen with selectItem.
 */
package com.netease.npsdk.sh.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NeSelectUserIconAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mList;
    /** Position of the marked avatar, -1 for none. */
    private int mSelected = -1;

    public NeSelectUserIconAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    /** Marks the avatar at position (only one at a time) and redraws the grid. */
    public void selectItem(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getLayoutId(mContext, "ne_sh_select_user_icon_item"), parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "user_icon_item"));
        ImageView mark = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "user_icon_selected"));
        String url = mList.get(position);
        if (!url.equals(icon.getTag())) {
            icon.setTag(url);
            ImageLoader.getInstance().displayImage(url, icon);
        }
        mark.setVisibility(position == mSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
