/*
 * A parsed LOGIN_RESP. result 0 is a granted login and fills every field; any other result only
 * carries msg, the server's reason, and leaves the rest at 0 or null.
 */
package com.netease.npsdk.usercenter.chunk;

public class LoginRespChunk {
    public int result;
    public String msg;
    public String userName;
    public long userId;
    public String sessionId;
    public long expireAt;
    public int verified;
    public String ticket;
    public String account;
    public String avatar;
    public int adult;
    public String userTag;
    public int hasPswd;
}
