/*
 * Record of the latest access of each user on this device (login type, login time, session
 * expiry, and whether it was an automatic login), kept in its own preferences by user id.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AcessInfo {

    private static final String PREFS_ACCESS = "npsdk_access";

    public static void saveUserLoginInfo(Context context, boolean autoLogin) {
        JSONObject json = new JSONObject();
        try {
            json.put("loginType", UserInfo.getLoginType());
            json.put("loginTime", UserInfo.getLoginTime());
            json.put("expireAt", UserInfo.getExpireAt());
            json.put("autoLogin", autoLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.getSharedPreferences(PREFS_ACCESS, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(UserInfo.getUserId()), json.toString()).apply();
    }
}
