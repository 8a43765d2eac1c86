/*
 * One answer of the play-time server (auth ticket, start game, heartbeat): the status code, the
 * server's message, and for status 200 the minutes played and left (in milliseconds) and whether
 * the account has a real name.
 */
package com.netease.npsdk.sh.heartbeat.bean;

public class HeartBean {
    private int status;
    private String msg = "";
    private long playedTime;
    private long leftTime;
    private boolean realName;

    public HeartBean() {
    }

    public HeartBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
