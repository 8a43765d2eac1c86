/*
 * The account has no real name and its guest time is used up: the button opens the real-name form, closing ends the login.
 */
package com.netease.npsdk.sh.protocol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NeRealNameAuthNoCompleteFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_no_complete"), container);
        getDialog().setCanceledOnTouchOutside(false);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        content.setText(text());
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    private String text() {
        return ResourceUtils.getString(getActivity(), "ne_sh_real_name_no_complete_content");
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay", false);
            realNameAuthFragment.setArguments(bundle);
            realNameAuthFragment.showAllowingStateLoss(getActivity().getFragmentManager(), "NeRealNameAuthFragment");
            dismissAllowingStateLoss();
        } else {
            IUtils.setLoginFlag(false);
            close();
        }
    }
}
