/*
 * Forbidden-hours notice (status 140009): an account under the play-time rules may not play at
 * this time of day. The only way out ends the login.
 */
package com.netease.npsdk.sh.heartbeat;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserCaisTimePeriod extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_cais_time_period"), container);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        // The server's own words come first when its last start-game answer carried a message.
        String serverMsg = HeartbeatManager.getInstance().getLastStartGameBean().getMsg();
        content.setText(TextUtils.isEmpty(serverMsg) ? ResourceUtils.getString(getActivity(), "ne_sh_cais_time_period_content")
                : serverMsg + "\n" + ResourceUtils.getString(getActivity(), "ne_sh_cais_time_period_content"));
        View btnSure = view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        btnSure.setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The close corner acts like the button.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")
                || v.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            dismissAllowingStateLoss();
            InCaisCommon.stopLogin(getActivity(), "cais_time_period");
        }
    }
}
