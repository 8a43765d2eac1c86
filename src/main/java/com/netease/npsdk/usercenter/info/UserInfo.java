/*
 * The logged-in user, held in static fields that the login screens fill from the server's answer
 * and the rest of the SDK reads. getExtend gives the user's details as a JSON text for the game.
 */
package com.netease.npsdk.usercenter.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user per process. The fields are plain statics with no locking, and each setter replaces one
 * field, so a login must set them all before readers such as HistoryAccountsInfo.fromUserInfo copy
 * them.
 */
public class UserInfo {

    /**
     * This is 0 until a login sets it. HistoryAccountsInfo matches stored entries by this id.
     */
    private static long sUserId;
    /**
     * Text fields start as "", so the getters return non-null values until a setter is handed
     * null.
     */
    private static String sUserName = "";
    private static String sSessionId = "";
    private static String sAccount = "";
    private static String sTicket = "";
    private static String sAvatarUrl = "";
    private static String sUserTag = "";
    private static int sLoginType;
    private static int sVerified;
    private static int sAdult;
    private static int sHasPswd;
    private static long sExpireAt;
    private static long sLoginTime;

    public static long getUserId() { return sUserId; }
    public static void setUserId(long userId) { sUserId = userId; }

    public static String getUserName() { return sUserName; }
    public static void setUserName(String userName) { sUserName = userName; }

    public static String getSessionId() { return sSessionId; }
    public static void setSessionId(String sessionId) { sSessionId = sessionId; }

    public static String getAccount() { return sAccount; }
    public static void setAccount(String account) { sAccount = account; }

    public static String getTicket() { return sTicket; }
    public static void setTicket(String ticket) { sTicket = ticket; }

    public static String getAvatarUrl() { return sAvatarUrl; }
    public static void setAvatarUrl(String avatarUrl) { sAvatarUrl = avatarUrl; }

    public static String getUserTag() { return sUserTag; }
    public static void setUserTag(String userTag) { sUserTag = userTag; }

    public static int getLoginType() { return sLoginType; }
    public static void setLoginType(int loginType) { sLoginType = loginType; }

    public static int getVerified() { return sVerified; }
    public static void setVerified(int verified) { sVerified = verified; }

    public static int getAdult() { return sAdult; }
    public static void setAdult(int adult) { sAdult = adult; }

    public static int getHasPswd() { return sHasPswd; }
    public static void setHasPswd(int hasPswd) { sHasPswd = hasPswd; }

    public static long getExpireAt() { return sExpireAt; }
    public static void setExpireAt(long expireAt) { sExpireAt = expireAt; }

    public static long getLoginTime() { return sLoginTime; }
    public static void setLoginTime(long loginTime) { sLoginTime = loginTime; }

    /** {"loginType":..,"account":..,"avatar":..,"adult":..} of the current user. */
    public static String getExtend() {
        JSONObject extend = new JSONObject();
        try {
            extend.put("loginType", sLoginType);
            // org.json's put with a null value removes the key. So if account or avatar was set to
            // null, that key is missing from the text rather than written as null.
            extend.put("account", sAccount);
            extend.put("avatar", sAvatarUrl);
            extend.put("adult", sAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is compact JSON text with no whitespace, in the form the game receives as
        // NPUserInfo.extend.
        return extend.toString();
    }
}
