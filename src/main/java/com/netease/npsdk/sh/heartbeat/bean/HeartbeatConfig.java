/*
 * Holds heartbeat result codes and shared static state. The negative constants are local error
 * codes, and the positive ones are response codes whose meanings are noted beside them. TICKET,
 * sTime, isClick and isPay are mutable fields that any caller can read or write.
 */
package com.netease.npsdk.sh.heartbeat.bean;

public class HeartbeatConfig {
    public static final int START_GAME_UNKNOWN_RES_ERROR = -6;
    public static final int AUTH_TICKET_UNKNOWN_RES_ERROR = -5;
    public static final int AUTH_TICKET_FAILURE = -2;
    public static final int HEART_BEAT_UNKNOWN_RES_ERROR = -7;
    public static final int OTHER_ERROR = -4;
    public static final int HEART_REQ_ERROR = -3;
    public static String TICKET = "";
    /**
     * Volatile, so a write on one thread is visible to reads on other threads; the other mutable
     * fields here lack that guarantee.
     */
    public static volatile long sTime = 0;

    public static boolean isClick = false;
    public static boolean isPay = false;

    //---------成功-----------
    public static final int HEART_CODE_SUCCESS = 200;
    //---------签名错误-----------
    public static final int HEART_CODE_ERR_SIGNATURE = 140004;
    //---------TICKET错误-----------
    public static final int HEART_CODE_ERR_TICKET = 140005;
    //---------用户被忽略（心跳不处理）---------
    public static final int HEART_CODE_IGNORE_CAIS = 140007;
    //---------用户成年了，不处于防沉迷状态-----------
    public static final int HEART_CODE_ADULT = 140008;
    //---------处于防沉迷宵禁时间段,不允许登陆-----------
    public static final int HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME = 140009;
    //---------未开始游戏----------
    public static final int HEART_CODE_NOT_START_GAME = 140011;
    //---------服务器错误----------
    public static final int HEART_CODE_SERVER_ERROR = 140012;
    //---------处于防沉迷状态----------
    public static final int HEART_CODE_IN_CAIS = 140010;
}
