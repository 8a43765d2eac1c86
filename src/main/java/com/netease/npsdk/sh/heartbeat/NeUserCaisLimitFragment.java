/*
 * A minor with play time left this day: tells how many minutes remain (HeartbeatConfig.sTime); going on completes the login.
 */
package com.netease.npsdk.sh.heartbeat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserCaisLimitFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_cais_limit"), container);
        getDialog().setCanceledOnTouchOutside(false);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        content.setText(text());
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    private String text() {
        return String.format(ResourceUtils.getString(getActivity(), "ne_sh_cais_limit_content"), HeartbeatConfig.sTime);
    }

    @Override
    public void onNoDoubleClick(View v) {
        InCaisCommon.onHeartCodeSuccess(getActivity());
        dismissAllowingStateLoss();
    }
}
