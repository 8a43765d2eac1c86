/*
 * Shows the play-time rules for minors; opened from the real-name confirmation title and closed
 * by its button, leaving the dialog underneath open.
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

/**
 * Notice with the play-time rules for minors. It only shows them: closing it changes no login
 * state.
 */
public class NeUserCaisFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_cais"), container);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        // The text is a fixed string resource. Unlike the limit and forbidden-hours notices,
        // nothing here is read from HeartbeatManager.
        content.setText(ResourceUtils.getString(getActivity(), "ne_sh_cais_rule_content"));
        View btnSure = view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        // Both views register this fragment as their click listener, so onNoDoubleClick tells them
        // apart by view id.
        btnSure.setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The close corner acts like the button.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")
                || v.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Only this dialog is dismissed. No InCaisCommon step runs, so the dialog underneath
            // and its login go on exactly as before.
            dismissAllowingStateLoss();
        }
    }
}
