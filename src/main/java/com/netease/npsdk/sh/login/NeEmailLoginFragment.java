/*
 * Account/email + password login screen: sends the typed account and password to
 * BoltrendLoginUtils.onLogin with login type 3.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Base for the account-plus-password screens. Subclasses change only the login type and, for phone
 * login, the prefilled account.
 */
public class NeEmailLoginFragment extends BaseFragment {

    /**
     * Protected so subclasses can fill them in after super.onCreateView. They are null until
     * onCreateView has run.
     */
    protected EditText edAccount;
    protected EditText edPassword;

    /** Login type this screen sends. */
    protected int getLoginType() {
        // Type 3 for this screen. NeBoltrendLoginFragment overrides it with 4 and
        // NePhonePassWordFragment with 2.
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_password_login_fragment"), container);
        // The views are looked up by resource name, so the layout must contain ed_account,
        // ed_password, btn_login and im_back.
        edAccount = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_account"));
        edPassword = (EditText) view.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_password"));
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_login")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "im_back")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_login")) {
            // The typed text is passed as is, with no trimming or empty check here. getLoginType()
            // is resolved on the actual subclass.
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), edAccount.getText().toString(),
                    edPassword.getText().toString(), getLoginType());
        } else if (v.getId() == ResourceUtils.getResourceId(getActivity(), "im_back")) {
            // Back dismisses only this screen. No login state is touched.
            dismissAllowingStateLoss();
        }
    }
}
