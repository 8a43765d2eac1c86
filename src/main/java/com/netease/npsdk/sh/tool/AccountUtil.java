/*
 * Stores the account of the last login (SPManager.PREFS_NPSDK_ACCOUNT): the user's details, the
 * login token (session id) and whether the user stays logged in, so the next start can log in
 * again without input (restoreAccount). Also keeps the guest credentials (user id and session)
 * and the list of accounts that logged in on this device.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AccountUtil {

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LOGIN_TOKEN = "loginToken";
    private static final String KEY_LOGIN_FLAG = "loginFlag";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_AVATAR = "avatarUrl";
    private static final String KEY_VERIFIED = "verified";
    private static final String KEY_ADULT = "adult";
    private static final String KEY_USER_TAG = "userTag";
    private static final String KEY_HAS_PSWD = "hasPswd";
    private static final String KEY_GUEST_ACCOUNT = "guestAccount";
    private static final String KEY_GUEST_PWD = "guestPwd";
    private static final String KEY_HISTORY = "history";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SPManager.PREFS_NPSDK_ACCOUNT, Context.MODE_PRIVATE);
    }

    /** Stores the current UserInfo; loginFlag says whether the next start logs it in again. */
    public static void recordAccount(Context context, boolean loginFlag) {
        prefs(context).edit()
                .putString(KEY_ACCOUNT, UserInfo.getAccount())
                .putString(KEY_LOGIN_TOKEN, UserInfo.getSessionId())
                .putBoolean(KEY_LOGIN_FLAG, loginFlag)
                .putLong(KEY_USER_ID, UserInfo.getUserId())
                .putString(KEY_USER_NAME, UserInfo.getUserName())
                .putInt(KEY_LOGIN_TYPE, UserInfo.getLoginType())
                .putString(KEY_AVATAR, UserInfo.getAvatarUrl())
                .putInt(KEY_VERIFIED, UserInfo.getVerified())
                .putInt(KEY_ADULT, UserInfo.getAdult())
                .putString(KEY_USER_TAG, UserInfo.getUserTag())
                .putInt(KEY_HAS_PSWD, UserInfo.getHasPswd())
                .apply();
    }

    /**
     * Puts the stored account back into UserInfo when it is still marked logged in and has a
     * token; returns whether it did, i.e. whether an automatic login can be tried.
     */
    public static boolean restoreAccount(Context context) {
        SharedPreferences sp = prefs(context);
        String token = sp.getString(KEY_LOGIN_TOKEN, "");
        long userId = sp.getLong(KEY_USER_ID, 0);
        if (!sp.getBoolean(KEY_LOGIN_FLAG, false) || TextUtils.isEmpty(token) || userId == 0) {
            return false;
        }
        UserInfo.setUserId(userId);
        UserInfo.setSessionId(token);
        UserInfo.setAccount(sp.getString(KEY_ACCOUNT, ""));
        UserInfo.setUserName(sp.getString(KEY_USER_NAME, ""));
        UserInfo.setLoginType(sp.getInt(KEY_LOGIN_TYPE, 0));
        UserInfo.setAvatarUrl(sp.getString(KEY_AVATAR, ""));
        UserInfo.setVerified(sp.getInt(KEY_VERIFIED, 0));
        UserInfo.setAdult(sp.getInt(KEY_ADULT, 0));
        UserInfo.setUserTag(sp.getString(KEY_USER_TAG, ""));
        UserInfo.setHasPswd(sp.getInt(KEY_HAS_PSWD, 0));
        return true;
    }

    public static void setAccount(Context context, String account) {
        prefs(context).edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static void setLoginToken(Context context, String token) {
        prefs(context).edit().putString(KEY_LOGIN_TOKEN, token).apply();
    }

    public static void setLoginFlag(Context context, boolean loginFlag) {
        prefs(context).edit().putBoolean(KEY_LOGIN_FLAG, loginFlag).apply();
    }

    public static void recordGuestAccount(Context context, String account, String pwd) {
        prefs(context).edit().putString(KEY_GUEST_ACCOUNT, account).putString(KEY_GUEST_PWD, pwd).apply();
    }

    public static String getGuestAccount(Context context) {
        return prefs(context).getString(KEY_GUEST_ACCOUNT, "");
    }

    public static String getGuestPwd(Context context) {
        return prefs(context).getString(KEY_GUEST_PWD, "");
    }

    /** Refreshes the current user's entry in the list from UserInfo, then stores the list. */
    public static void updateHistoryAccount(Context context, List<HistoryAccountsInfo> list) {
        for (HistoryAccountsInfo info : list) {
            if (info.userId == UserInfo.getUserId()) {
                info.fromUserInfo();
            }
        }
        saveHistoryAccounts(context, list);
    }

    public static void saveHistoryAccounts(Context context, List<HistoryAccountsInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (HistoryAccountsInfo info : list) {
                array.put(info.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString(KEY_HISTORY, array.toString()).apply();
    }

    public static List<HistoryAccountsInfo> getHistoryAccounts(Context context) {
        List<HistoryAccountsInfo> list = new ArrayList<HistoryAccountsInfo>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(HistoryAccountsInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
