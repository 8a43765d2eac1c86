/*
 * List adapter for the area-code picker: one text row per "Name+code" entry.
 */
package com.netease.npsdk.sh.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.npsdk.utils.ResourceUtils;

/**
 * Adapter over a fixed array of area strings; the array is held as given, so changes to it show
 * only after the list redraws.
 */
public class AreaCodeAdapter extends BaseAdapter {

    private final Context mContext;
    private final String[] mAreas;

    public AreaCodeAdapter(Context context, String[] areas) {
        mContext = context;
        mAreas = areas;
    }

    @Override
    public int getCount() {
        // Row count is the array length; a null array throws here.
        return mAreas.length;
    }

    @Override
    public Object getItem(int position) {
        return mAreas[position];
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their inflated view; only the text is reset below.
        if (convertView == null) {
            // attachToRoot false, because the list adds the row to parent itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getLayoutId(mContext, "ne_sh_area_code_item"), parent, false);
        }
        ((TextView) convertView.findViewById(ResourceUtils.getResourceId(mContext, "tv_area"))).setText(mAreas[position]);
        return convertView;
    }
}
