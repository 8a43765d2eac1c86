/*
 * Shows the announcement after a login and finishes that login when it is closed: the
 * announcement version the user saw is stored for the user, then the login listener is told.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Last screen of a login that shows an announcement. Closing it both records the seen version and
 * reports the login as successful.
 */
public class NeAnnouncementFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_announcement_fragment"), container);
        view.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(getActivity(), "close")) {
            // The user id as a string is the preference key, so each account on the device keeps
            // its own seen version.
            String uid = String.valueOf(UserInfo.getUserId());
            // commit writes synchronously, so the version is stored before the login is reported
            // below.
            getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE).edit()
                    .putLong(uid, LoginInfo.mAnnouncementVersion).commit();
            // The flag is set before the listener is told, as in InCaisCommon.onHeartCodeSuccess.
            // A login listener must already be registered, because it is called directly.
            IUtils.setLoginFlag(true);
            NPUserCenter.instance().getLoginListener().loginSuccess(new NPUserInfo(UserInfo.getUserId(),
                    UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend()));
            // close() sends the same exit broadcast as InCaisCommon.closeLoginDialogs, so every
            // open login dialog dismisses, not just this one.
            close();
        }
    }
}
