/*
 * One account that has logged in on this device, kept in NPUserCenter's account list and stored
 * by AccountUtil. setHistoryAccount puts the current user at the head of the list (once per user
 * id, at most MAX_ACCOUNTS entries) and stores the list.
 */
package com.netease.npsdk.usercenter.info;

import android.content.Context;

import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Each entry is stored as the JSON object built by toJson and read back with fromJson, so the two
 * must keep the same keys.
 */
public class HistoryAccountsInfo {

    /**
     * The list is cut from its tail, so the oldest entries go first. With five stored accounts, a
     * sixth new user pushes the last one out.
     */
    private static final int MAX_ACCOUNTS = 5;

    public long userId;
    /**
     * String fields start as "" rather than null, so an entry that has not been filled still
     * writes empty strings.
     */
    public String account = "";
    public String userName = "";
    public String sessionId = "";
    public String avatarUrl = "";
    public int loginType;
    public int adult;
    public long loginTime;

    /** Copies the current UserInfo into this entry. */
    public void fromUserInfo() {
        userId = UserInfo.getUserId();
        account = UserInfo.getAccount();
        userName = UserInfo.getUserName();
        sessionId = UserInfo.getSessionId();
        avatarUrl = UserInfo.getAvatarUrl();
        loginType = UserInfo.getLoginType();
        adult = UserInfo.getAdult();
        loginTime = UserInfo.getLoginTime();
    }

    /**
     * The keys here must match those read in fromJson, or stored accounts come back with default
     * values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("account", account);
        json.put("userName", userName);
        json.put("sessionId", sessionId);
        json.put("avatarUrl", avatarUrl);
        json.put("loginType", loginType);
        json.put("adult", adult);
        json.put("loginTime", loginTime);
        return json;
    }

    /**
     * The opt getters do not throw on a missing key. An absent number reads as 0 and an absent
     * text as "", so an older or partial record still loads.
     */
    public static HistoryAccountsInfo fromJson(JSONObject json) {
        HistoryAccountsInfo info = new HistoryAccountsInfo();
        info.userId = json.optLong("userId");
        info.account = json.optString("account");
        info.userName = json.optString("userName");
        info.sessionId = json.optString("sessionId");
        info.avatarUrl = json.optString("avatarUrl");
        info.loginType = json.optInt("loginType");
        info.adult = json.optInt("adult");
        info.loginTime = json.optLong("loginTime");
        return info;
    }

    /**
     * Reads the current UserInfo, so it must run after the login has filled it. It changes
     * NPUserCenter's shared list in place.
     */
    public static void setHistoryAccount(Context context) {
        List<HistoryAccountsInfo> list = NPUserCenter.instance().accountList;
        // Removing through the iterator avoids a ConcurrentModificationException. Every entry with
        // the same id goes, so the user ends up listed once.
        Iterator<HistoryAccountsInfo> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().userId == UserInfo.getUserId()) {
                it.remove();
            }
        }
        HistoryAccountsInfo current = new HistoryAccountsInfo();
        current.fromUserInfo();
        list.add(0, current);
        // If the user was already listed, removing and re-adding keeps the size the same. Only a
        // new user can push the size past the limit.
        while (list.size() > MAX_ACCOUNTS) {
            list.remove(list.size() - 1);
        }
        AccountUtil.saveHistoryAccounts(context, list);
    }
}
