/*
 * Entry of the login SDK for the game's main activity. onCreate hands the activity to the user
 * center, sets the game's listeners if the game set none (they log the results), then asks for the
 * user agreement when one is due and otherwise starts the login. The heartbeat (play time) is
 * stopped while the game is in the background and started again when it comes back.
 */
package com.netease.nusdk.helper;

import android.app.Activity;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.sh.heartbeat.HeartbeatUtils;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.utils.LogHelper;

public class NEOnlineHelper {

    public static void onCreate(Activity activity) {
        NPUserCenter.instance().init(activity);
        if (NPSDKHelper.loginListener == null) {
            NPSDKHelper.loginListener = new NPLoginListener() {
                @Override
                public void loginSuccess(NPUserInfo userInfo) {
                    LogHelper.log("login success " + userInfo);
                }

                @Override
                public void loginFail(String reason) {
                    LogHelper.log("login fail " + reason);
                }

                @Override
                public void loginUiClose() {
                    LogHelper.log("login ui closed");
                }
            };
        }
        if (NPSDKHelper.payListener == null) {
            NPSDKHelper.payListener = new NPPayCenter.NPPayListener() {
                @Override
                public void payFail(int code, String msg) {
                    LogHelper.log("pay fail " + code + " " + msg);
                }
            };
        }
        // When the agreement dialog is shown, agreeing to it starts the login.
        if (!ProtocolManager.showUserProtocolBeforeLogin(activity)) {
            NPUserCenter.instance().startLogin();
        }
    }

    public static void onStop(Activity activity) {
        HeartbeatUtils.stopHeartbeatService(activity);
    }

    /** Starts the heartbeat again only for a logged-in user who needs it (HeartbeatUtils checks). */
    public static void onRestart(Activity activity) {
        HeartbeatUtils.startHeartbeatService(activity);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        HeartbeatUtils.stopHeartbeatService(activity);
        NPUserCenter.instance().release(activity);
    }
}
