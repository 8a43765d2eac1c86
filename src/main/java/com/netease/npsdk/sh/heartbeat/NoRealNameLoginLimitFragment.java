/*
 * This device already holds another account without a real name: this one may not play until it registers its real name.
 */
package com.netease.npsdk.sh.heartbeat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;

import com.netease.npsdk.utils.ResourceUtils;

public class NoRealNameLoginLimitFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_no_real_name_login_limit"), container);
        getDialog().setCanceledOnTouchOutside(false);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        content.setText(text());
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    private String text() {
        return ResourceUtils.getString(getActivity(), "ne_sh_no_real_name_limit_content");
    }

    @Override
    public void onNoDoubleClick(View v) {
        dismissAllowingStateLoss();
    }
}
