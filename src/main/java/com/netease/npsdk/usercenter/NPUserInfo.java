/*
 * The logged-in user as handed to the game's login listener: id, name, session and the extend
 * JSON text.
 */
package com.netease.npsdk.usercenter;

public class NPUserInfo {

    public final long userId;
    public final String userName;
    public final String sessionId;
    public final String extend;

    public NPUserInfo(long userId, String userName, String sessionId, String extend) {
        this.userId = userId;
        this.userName = userName;
        this.sessionId = sessionId;
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "NPUserInfo{userId=" + userId + ", userName=" + userName + ", extend=" + extend + "}";
    }
}
