/*
 * Holds the play-time session of the logged-in account: the auth ticket (kept in
 * HeartbeatConfig.TICKET, it signs every later request), whether start-game went through and the
 * game-status bean it returned, and the HeartbeatWorker timer that sends the periodic heartbeat.
 * requestAuthTicket and requestStartGame post JSON to the play-time server on the NetworkIO
 * executor and call back on that thread. reset forgets the session (new login, logout); retry
 * repeats the missing steps in the background a few times after a request got no reply.
 */
package com.netease.npsdk.sh.heartbeat;

import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.sh.tool.SignatureUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONObject;

public class HeartbeatManager {
    /** Time between two heartbeats, in milliseconds. */
    public static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000L;
    /** At most this many background retries follow one failed request, RETRY_DELAY apart. */
    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY = 10 * 1000L;

    private static HeartbeatManager sInstance;

    private HeartbeatWorker mWorker;
    private volatile boolean mAuthTicketReqSuccess;
    private volatile boolean mStartGameReqSuccess;
    private volatile HeartBean mGameStatusHeartBean = new HeartBean(HeartbeatConfig.HEART_REQ_ERROR);
    /** Latest start-game answer, refused or not; the limit screens show its message. */
    private volatile HeartBean mLastStartGameBean = new HeartBean(HeartbeatConfig.HEART_REQ_ERROR);
    private int mRetryCount;

    public static synchronized HeartbeatManager getInstance() {
        if (sInstance == null) {
            sInstance = new HeartbeatManager();
        }
        return sInstance;
    }

    private synchronized HeartbeatWorker worker() {
        if (mWorker == null) {
            mWorker = new HeartbeatWorker();
        }
        return mWorker;
    }

    public void startHeartbeatTimer() {
        worker().startTimer();
    }

    public void startHeartbeatTimerNow() {
        worker().startTimerNow();
    }

    public void startHeartbeatTimerInitialDelay(long initialDelay) {
        worker().startTimerDelay(initialDelay);
    }

    public void stopHeartbeatTimer() {
        // Nothing to stop before the first start.
        if (mWorker != null) {
            mWorker.stopTimer();
        }
    }

    public boolean isAuthTicketReqSuccess() {
        return mAuthTicketReqSuccess;
    }

    public boolean isStartGameReqSuccess() {
        return mStartGameReqSuccess;
    }

    public HeartBean getGameStatusHeartBean() {
        return mGameStatusHeartBean;
    }

    HeartBean getLastStartGameBean() {
        return mLastStartGameBean;
    }

    /**
     * Forgets ticket, start-game result and retries, and clears the remaining-time tip flags, so
     * the next query starts a fresh play-time session.
     */
    public synchronized void reset() {
        mAuthTicketReqSuccess = false;
        mStartGameReqSuccess = false;
        mGameStatusHeartBean = new HeartBean(HeartbeatConfig.HEART_REQ_ERROR);
        mLastStartGameBean = mGameStatusHeartBean;
        mRetryCount = 0;
        HeartbeatConfig.TICKET = "";
        NPConst.SHOW_CAIS = false;
        NPConst.SHOW_CAIS_15 = false;
    }

    /**
     * Asks for the ticket with the login session. Status 200 with a ticket succeeds, another
     * status fails with the server's message, no reply is -3 and an unreadable one
     * AUTH_TICKET_UNKNOWN_RES_ERROR.
     */
    public void requestAuthTicket(final HeartHttpCallback<HeartBean> callback) {
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                HeartBean bean = new HeartBean();
                try {
                    body.put("openId", UserInfo.getUserId());
                    body.put("appId", LoginInfo.mPubId);
                    body.put("sessionId", UserInfo.getSessionId());
                    String result = HttpUtils.postRequest(NPConst.NPL_BASE_URL + "GameStatus/authTicket", body.toString());
                    if (TextUtils.isEmpty(result)) {
                        bean.setStatus(HeartbeatConfig.HEART_REQ_ERROR);
                        bean.setMsg("error");
                        callback.onError(bean);
                        return;
                    }
                    JSONObject obj = new JSONObject(result);
                    int status = obj.optInt("status");
                    JSONObject data = obj.optJSONObject("data");
                    String ticket = data == null ? "" : data.optString("ticket");
                    if (status == HeartbeatConfig.HEART_CODE_SUCCESS && !TextUtils.isEmpty(ticket)) {
                        HeartbeatConfig.TICKET = ticket;
                        mAuthTicketReqSuccess = true;
                        bean.setStatus(status);
                        callback.onSuccess(bean);
                    } else {
                        bean.setStatus(status == HeartbeatConfig.HEART_CODE_SUCCESS ? HeartbeatConfig.AUTH_TICKET_FAILURE : status);
                        bean.setMsg(obj.optString("message"));
                        callback.onFailure(bean);
                    }
                } catch (Exception e) {
                    LogHelper.log("authTicket: " + e);
                    bean.setStatus(HeartbeatConfig.AUTH_TICKET_UNKNOWN_RES_ERROR);
                    bean.setMsg("error");
                    callback.onError(bean);
                }
            }
        });
    }

    /**
     * Tells the server the game starts, signed with the ticket. The answer is the account's
     * game status: 200 (under the play-time rules, with the time left), 140007 or 140008 (no
     * limit) let the game go on and are kept as the game-status bean; 140009 (forbidden hours),
     * 140010 (time used up) and the other codes fail with the server's message, and a ticket
     * error (140005) also drops the ticket.
     */
    public void requestStartGame(final HeartHttpCallback<HeartBean> callback) {
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                HeartBean bean = new HeartBean();
                try {
                    body.put("openId", UserInfo.getUserId());
                    body.put("appId", LoginInfo.mPubId);
                    body.put("appSignature", SignatureUtils.signature(UserInfo.getUserId(), HeartbeatConfig.TICKET));
                    String result = HttpUtils.postRequest(NPConst.NPL_BASE_URL + "GameStatus/startGame", body.toString());
                    if (TextUtils.isEmpty(result)) {
                        bean.setStatus(HeartbeatConfig.HEART_REQ_ERROR);
                        bean.setMsg("error");
                        callback.onError(bean);
                        return;
                    }
                    JSONObject obj = new JSONObject(result);
                    int status = obj.optInt("status");
                    bean.setStatus(status);
                    bean.setMsg(obj.optString("message"));
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        bean.setPlayedTime(data.optLong("playedTime"));
                        bean.setLeftTime(data.optLong("leftTime"));
                        bean.setRealName(data.optBoolean("realName"));
                    }
                    mLastStartGameBean = bean;
                    if (status == HeartbeatConfig.HEART_CODE_SUCCESS || status == HeartbeatConfig.HEART_CODE_IGNORE_CAIS
                            || status == HeartbeatConfig.HEART_CODE_ADULT) {
                        mGameStatusHeartBean = bean;
                        mStartGameReqSuccess = true;
                        mRetryCount = 0;
                        callback.onSuccess(bean);
                    } else {
                        if (status == HeartbeatConfig.HEART_CODE_ERR_TICKET) {
                            mAuthTicketReqSuccess = false;
                        }
                        callback.onFailure(bean);
                    }
                } catch (Exception e) {
                    LogHelper.log("startGame: " + e);
                    bean.setStatus(HeartbeatConfig.START_GAME_UNKNOWN_RES_ERROR);
                    bean.setMsg("error");
                    callback.onError(bean);
                }
            }
        });
    }

    /**
     * Called after a request got no reply (-3): repeats the missing steps RETRY_DELAY later, at
     * most MAX_RETRY times in a row; a retry that again gets no reply schedules the next one.
     */
    public void retry() {
        synchronized (this) {
            if (mRetryCount >= MAX_RETRY || !IUtils.getLoginFlag()) {
                return;
            }
            mRetryCount++;
        }
        final HeartHttpCallback<HeartBean> startGame = new HeartHttpCallback<HeartBean>() {
            @Override
            public void onSuccess(HeartBean bean) {
            }

            @Override
            public void onFailure(HeartBean bean) {
            }

            @Override
            public void onError(HeartBean bean) {
                if (bean.getStatus() == HeartbeatConfig.HEART_REQ_ERROR) {
                    retry();
                }
            }
        };
        IUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mAuthTicketReqSuccess) {
                    requestAuthTicket(new HeartHttpCallback<HeartBean>() {
                        @Override
                        public void onSuccess(HeartBean bean) {
                            requestStartGame(startGame);
                        }

                        @Override
                        public void onFailure(HeartBean bean) {
                        }

                        @Override
                        public void onError(HeartBean bean) {
                            startGame.onError(bean);
                        }
                    });
                } else if (!mStartGameReqSuccess) {
                    requestStartGame(startGame);
                }
            }
        }, RETRY_DELAY);
    }
}
