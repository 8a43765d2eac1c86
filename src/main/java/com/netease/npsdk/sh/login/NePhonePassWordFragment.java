/*
 * Phone + password login screen (login type 2). newInstance(isSecond, account) prefills the
 * saved phone account.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Phone login reuses the email layout and login call. It sends type 2 and can prefill the account.
 */
public class NePhonePassWordFragment extends NeEmailLoginFragment {

    /**
     * Packs the two values into the arguments, so they survive the fragment being recreated.
     */
    public static NePhonePassWordFragment newInstance(boolean isSecond, String account) {
        NePhonePassWordFragment fragment = new NePhonePassWordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("issecond", isSecond);
        bundle.putString("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLoginType() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first so edAccount exists before it is filled.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the fragment was built without newInstance or with a null account, the field keeps
        // the layout's initial text.
        String account = getArguments() == null ? null : getArguments().getString("account");
        if (account != null) {
            edAccount.setText(account);
        }
        return view;
    }
}
