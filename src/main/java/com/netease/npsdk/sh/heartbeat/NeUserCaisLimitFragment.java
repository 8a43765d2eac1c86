/*
 * Play-time limit notice (start-game status 200): the account is under the play-time rules; the
 * minutes left today come from the game-status bean. Confirming lets the login finish, after
 * which the heartbeat counts the time down.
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

public class NeUserCaisLimitFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_user_cais_limit"), container);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        long leftMinutes = Math.round(HeartbeatManager.getInstance().getGameStatusHeartBean().getLeftTime() / 60000.0);
        content.setText(String.format(ResourceUtils.getString(getActivity(), "ne_sh_cais_limit_content"), leftMinutes));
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
            InCaisCommon.onHeartCodeSuccess(getActivity());
        }
    }
}
