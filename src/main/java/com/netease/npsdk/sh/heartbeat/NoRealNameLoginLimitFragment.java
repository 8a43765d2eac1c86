/*
 * Shown when another account without real name is already recorded on this device: this one may
 * only play after real-name registration (btn_agree opens it) or leaves the login (close).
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
import com.netease.npsdk.sh.protocol.NeRealNameAuthFragment;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Blocks a second account without real name on this device. The user either registers a real name
 * or gives up this login.
 */
public class NoRealNameLoginLimitFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_no_real_name_login_limit"), container);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        // Fixed resource text. No server message is shown here.
        content.setText(ResourceUtils.getString(getActivity(), "ne_sh_no_real_name_limit_content"));
        View btnClose = view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        btnClose.setOnClickListener(this);
        View btnAgree = view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        btnAgree.setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Closing ends the login with reason "cais_no_real_name". stopLogin clears the login flag,
        // stops the heartbeat, broadcasts the close of the other login dialogs and reports
        // loginFail.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            dismissAllowingStateLoss();
            InCaisCommon.stopLogin(getActivity(), "cais_no_real_name");
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            // Real-name registration opens in place of this notice, with "pay" set to false in its
            // arguments.
            NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay", false);
            realNameAuthFragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            // The fragment is added only by its tag, with no container view, through this
            // activity's fragment manager.
            transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
            // commitAllowingStateLoss keeps the commit from throwing if the activity has already
            // saved its state.
            transaction.commitAllowingStateLoss();
            // This notice goes away only after the registration screen is committed. stopLogin is
            // not called on this path, so the login stays pending while the user registers.
            dismissAllowingStateLoss();
        }
    }
}
