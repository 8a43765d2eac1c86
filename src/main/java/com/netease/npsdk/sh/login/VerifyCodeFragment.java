/*
 * SMS code entry: the user types the code sent to the number and logs in with it (login type
 * of newInstance, 1 = phone + SMS code) through BoltrendLoginUtils.onLogin.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Code entry panel; its arguments come only from newInstance, so an instance built any other way
 * has null arguments and onCreateView fails on getArguments().getString.
 */
public class VerifyCodeFragment extends BaseFragment {

    private EditText edCode;

    /**
     * Keeps type, areaCode and mobile in the arguments so they survive recreation. Example: mobile
     * "852-91234567" with areaCode "852" is shown as "+852 91234567", but onLogin still gets
     * "852-91234567"; a mobile with no '-' gives indexOf -1, so substring(0) shows it whole.
     */
    public static VerifyCodeFragment newInstance(int type, String areaCode, String mobile) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("areaCode", areaCode);
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_verify_code_fragment"), container);
        // Numbers outside area 86 come as "code-number"; the code is shown once, before the number.
        String mobile = getArguments().getString("mobile");
        ((TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "tv_mobile")))
                .setText("+" + getArguments().getString("areaCode") + " " + mobile.substring(mobile.indexOf('-') + 1));
        // Kept as a field so onNoDoubleClick reads whatever code is typed at the moment of the
        // tap.
        edCode = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_verify_code"));
        // Login and back both go to this fragment's onNoDoubleClick, which tells them apart by
        // resource id.
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_login")) {
            // Sends the stored mobile unchanged, with any "code-" prefix, the typed text as it is
            // with no empty check here, and the login type given to newInstance.
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), getArguments().getString("mobile"),
                    edCode.getText().toString(), getArguments().getInt("type"));
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "im_back")) {
            // Back only closes this panel; the state-loss variant lets it close even after the
            // activity has saved its state.
            dismissAllowingStateLoss();
        }
    }
}
