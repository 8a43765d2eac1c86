/*
 * Shows a prompt to bind the account that cannot be dismissed by the back key or outside touches.
 * The pending login is completed whichever way the user leaves it. Both the close area and the
 * bind button store the current time under the user id in the LoginPrompt preferences, set the
 * login flag, report success to the login listener and show a toast. Bind also opens
 * NeWebViewActivity on the register URL in bind mode, then closes the dialog.
 */
package com.netease.npsdk.sh.protocol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * 登录弹框
 */
public class NeLoginPromptFragment extends BaseFragment implements View.OnClickListener {

    private Button btnBind;
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.log("NeLoginPromptFragment onCreateView");
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_bind_alert_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Consumes the back key so the prompt cannot be skipped that way; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        imClose = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        // Completes the login without binding and closes the login dialogs, this one included.
        imClose.setOnClickListener(new View.OnClickListener() {//关闭弹框
            @Override
            public void onClick(View v) {
                recordPromptTime(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis());
                IUtils.setLoginFlag(true);
                NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                ToastUtils.getInstance(getActivity()).show();
                close();
            }
        });
        btnBind = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(), "bind"));
        btnBind.setOnClickListener(this);
    }

    /**
     * Uses commit, which writes synchronously, so the timestamp is stored before the login
     * listener is notified.
     */
    public void recordPromptTime(String uid, long time) {
        SharedPreferences sp = getActivity().getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
        sp.edit().putLong(uid, time).commit();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceUtils.getResourceId(getActivity(), "bind")) {
            recordPromptTime(String.valueOf(UserInfo.getUserId()), System.currentTimeMillis());
            IUtils.setLoginFlag(true);
            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
            NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
            ToastUtils.getInstance(getActivity()).show();

            Intent intent = new Intent(getActivity(), NeWebViewActivity.class);
            NPConst.IS_EMAIL_LOGIN = false;

            intent.putExtra("url", NPConst.REGISTER_URL);
            intent.putExtra("type", "mobile");
            // template is 1 when the login-type list contains the type matching the region (3 for
            // region 0, 1 for region 1), and 3 otherwise. An empty list or any other region gives
            // 3.
            boolean isHave = false;
            if (LoginInfo.mRegion == 0) {
                for (LoginType loginType : LoginInfo.mListLoginTypes) {
                    LogHelper.log("type+++++++++" + loginType.getType());
                    LogHelper.log("type1+++++++++" + 3);
                    if (loginType.getType() == 3) {
                        isHave = true;
                        break;
                    } else {
                        isHave = false;
                    }
                }
            } else if (LoginInfo.mRegion == 1) {
                for (LoginType loginType : LoginInfo.mListLoginTypes) {
                    if (loginType.getType() == 1) {
                        isHave = true;
                        break;
                    } else {
                        isHave = false;
                    }
                }
            }
            if (isHave) {
                intent.putExtra("template", 1);
            } else {
                intent.putExtra("template", 3);
            }
            intent.putExtra("bind", 1);//绑定
            // The web view is launched before close(), so the prompt goes away only after the bind
            // page has been requested.
            startActivity(intent);
            close();
        }
    }
}
