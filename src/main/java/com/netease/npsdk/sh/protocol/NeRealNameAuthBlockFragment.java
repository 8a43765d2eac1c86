/*
 * Real name registered, but the user is a minor: play-time rules apply from now on; going on starts the play-time check.
 */
package com.netease.npsdk.sh.protocol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.HeartbeatManager;
import com.netease.npsdk.sh.heartbeat.HeartbeatUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NeRealNameAuthBlockFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_block"), container);
        getDialog().setCanceledOnTouchOutside(false);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        content.setText(text());
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    private String text() {
        return ResourceUtils.getString(getActivity(), "ne_sh_real_name_block_content");
    }

    @Override
    public void onNoDoubleClick(View v) {
        dismissAllowingStateLoss();
        HeartbeatManager.getInstance().reset();
        HeartbeatUtils.startHeartbeatServiceNow(getActivity());
    }
}
