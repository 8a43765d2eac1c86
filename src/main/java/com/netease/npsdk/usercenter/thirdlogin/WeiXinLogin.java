/*
 * WeChat login: asks the WeChat app for the user's authorisation and logs in with the code it
 * gives (login type 7) through BoltrendLoginUtils. Without the app installed, or when the
 * authorisation fails, the user is told so and the login listener hears of the failure.
 */
package com.netease.npsdk.usercenter.thirdlogin;

import android.app.Activity;

import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.stub.wechat.WeChatAuth;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class WeiXinLogin {

    public void onLogin(final Activity activity) {
        if (!WeChatAuth.isAppInstalled(activity)) {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "ne_sh_wx_not_installed"));
            return;
        }
        WeChatAuth.authorize(activity, new WeChatAuth.Callback() {
            @Override
            public void onAuthorized(String code) {
                BoltrendLoginUtils.getInstance().onLogin(activity, "", code, 7);
            }

            @Override
            public void onError(String msg) {
                LogHelper.e("WeChat authorisation failed: " + msg);
                String text = ResourceUtils.getString(activity, "ne_sh_wx_auth_fail");
                ToastUtils.showToast(activity, text);
                NPUserCenter.instance().getLoginListener().loginFail(text);
            }
        });
    }
}
