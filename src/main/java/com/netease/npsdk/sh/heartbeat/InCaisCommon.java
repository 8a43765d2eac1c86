/*
 * Shared steps of the play-time (anti-addiction) screens. onHeartCodeSuccess finishes a login the
 * play-time server lets through: login flag set, login listener told, the open login dialogs
 * closed and the heartbeat started (it only runs for accounts under the rules). The no-real-name
 * record keeps, per device, the one account without real name that may play; another account
 * without real name is then held at NoRealNameLoginLimitFragment. stopLogin ends a login the
 * server refused.
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;

public class InCaisCommon {
    private static final String SP_NAME = "NeCais";
    private static final String KEY_NO_REAL_NAME_USER = "noRealNameUser";

    public static void onHeartCodeSuccess(Context context) {
        IUtils.setLoginFlag(true);
        NPLoginListener listener = NPUserCenter.instance().getLoginListener();
        if (listener != null) {
            listener.loginSuccess(new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend()));
        }
        closeLoginDialogs(context);
        HeartbeatUtils.startHeartbeatService(context);
    }

    /**
     * Ends a login the play-time server refused: the login flag is cleared, the heartbeat session
     * dropped, the dialogs closed and the listener told the reason.
     */
    public static void stopLogin(Context context, String reason) {
        IUtils.setLoginFlag(false);
        HeartbeatUtils.stopHeartbeatService(null);
        HeartbeatManager.getInstance().reset();
        closeLoginDialogs(context);
        NPLoginListener listener = NPUserCenter.instance().getLoginListener();
        if (listener != null) {
            listener.loginFail(reason);
        }
    }

    /** Same broadcast as BaseFragment.close(): every open login dialog dismisses itself. */
    public static void closeLoginDialogs(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
        context.sendBroadcast(intent);
    }

    /** Stores uid as the device's account without real name; "" clears the record. */
    public static void recordNoRealNameUser(Context context, String uid) {
        sp(context).edit().putString(KEY_NO_REAL_NAME_USER, uid == null ? "" : uid).commit();
    }

    public static boolean isRecordNoRealNameUser(Context context, String uid) {
        String recorded = sp(context).getString(KEY_NO_REAL_NAME_USER, "");
        return !TextUtils.isEmpty(recorded) && recorded.equals(uid);
    }

    public static boolean hasNoRealNameUser(Context context) {
        return !TextUtils.isEmpty(sp(context).getString(KEY_NO_REAL_NAME_USER, ""));
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
