/*
 * After a real-name registration that found a minor: tells the user that the play-time rules for
 * minors now apply; confirming goes on through NeHaveRealNameAuthFragment like any registration.
 */
package com.netease.npsdk.sh.protocol;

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
 * Shown once a registration finds a minor; either control leads to the same next screen.
 */
public class NeRealNameAuthBlockFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_block"), container);
        TextView content = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        // The message comes from a string resource set in code, not from the layout.
        content.setText(ResourceUtils.getString(getActivity(), "ne_sh_real_name_block_content"));
        View btnSure = view.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        // Button and close corner both go to onNoDoubleClick.
        btnSure.setOnClickListener(this);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The close corner acts like the button.
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "btn_agree")
                || v.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Uses the activity's fragment manager, because this fragment is about to be
            // dismissed.
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            // Added with no container view; the tag is how it can be found again.
            transaction.add(new NeHaveRealNameAuthFragment(), "NeHaveRealNameAuthFragment");
            // commitAllowingStateLoss does not throw if the activity has already saved its state.
            transaction.commitAllowingStateLoss();
            // Dismissed only after the next fragment is committed, so the flow goes straight on to
            // it.
            dismissAllowingStateLoss();
        }
    }
}
