/*
 * Drives the heartbeat loop on a dedicated HandlerThread: each message 1 first reschedules itself
 * one HEARTBEAT_INTERVAL later and then sends a heartbeat, so the loop runs until stopTimer clears
 * the queue. The heartbeat reply, handled on the network thread, either stops the timer, sends a
 * broadcast whose action ends with the middle app id, or for status 200 turns the time left into
 * minutes. That minute count is then posted to the main thread, which sends at most one
 * remaining-time broadcast per threshold while the NPConst flags stay set. The context comes from
 * the user center's activity context when the worker is built.
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

public class HeartbeatWorker {
    private Handler mHandler;
    private Context mContext;

    public HeartbeatWorker() {
        mContext = NPUserCenter.instance().getActivityContext();
        HandlerThread handlerThread = new HandlerThread("com.netease.npsdk.sh.heartbeat.HeartbeatWorker", 5);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Rescheduling comes before the work, so ticks keep their spacing whatever the
                    // reply time; a tick that arrives while the previous heartBeat is still
                    // pending is dropped by its guard.
                    mHandler.sendEmptyMessageDelayed(1, HeartbeatManager.HEARTBEAT_INTERVAL);
                    onStartCommand(mContext);
                }
            }
        };
    }

    public void startTimer() {
        if(mHandler != null){
            // The first heartbeat comes one full interval after this call.
            mHandler.sendEmptyMessageDelayed(1, HeartbeatManager.HEARTBEAT_INTERVAL);
        }
    }

    public void startTimerNow() {
        if(mHandler != null){
            mHandler.sendEmptyMessage(1);
        }
    }

    public void startTimerDelay(long delay) {
        if(mHandler != null){
            // Clamps the delay to the range 0 to HEARTBEAT_INTERVAL: a delay three times the
            // interval becomes the interval, and -5 becomes 0.
            if(delay > HeartbeatManager.HEARTBEAT_INTERVAL){
                delay = HeartbeatManager.HEARTBEAT_INTERVAL;
            }
            if(delay < 0){
                delay = 0;
            }
            mHandler.sendEmptyMessageDelayed(1, delay);
        }
    }

    public void stopTimer() {
        if(mHandler != null){
            // Removing every pending message, including the self-rescheduled one, ends the loop; a
            // heartBeat request already sent still completes and calls back.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void onStartCommand(final Context context) {
        // These early returns skip one heartbeat but leave the loop running, because the next
        // message was queued before this call.
        if (context == null) {
            return;
        }
        if (!IUtils.getLoginFlag()) {
            return;
        }
        HeartbeatUtils.heartBeat(new HeartbeatUtils.HeartbeatCallBack() {
            @Override
            public void onResult(HeartBean heartBean) {
                LogHelper.log("onResult+++++++++" + Thread.currentThread().getName());
                int status = heartBean.getStatus();
                LogHelper.log("onResult+++++++++services+++++status++++" + status);
                LogHelper.log("onResult+++++++++services+++++UserInfo.getVerified()++++" + UserInfo.getVerified());
                switch (status) {
                    case HeartbeatConfig.HEART_CODE_SUCCESS:
                        // leftTime is in milliseconds, rounded to whole minutes: 899999 ms is
                        // 14.99998 and rounds to 15, while 930000 ms is 15.5 and rounds to 16.
                        HeartbeatConfig.sTime = Math.round(heartBean.getLeftTime() / 60000.0);
                        onInCaisRemainTimeTip(context, HeartbeatConfig.sTime, 0);
                        break;
                    // These four codes and 140011 only stop the timer; any status not listed, such
                    // as 140012 or -3, leaves it running.
                    case HeartbeatConfig.HEART_CODE_ERR_SIGNATURE:
                    case HeartbeatConfig.HEART_CODE_ERR_TICKET:
                    case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                    case HeartbeatConfig.HEART_CODE_ADULT:
                        HeartbeatUtils.stopHeartbeatService(null);
                        break;
                    case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME:// 时长超时
                        Intent intent = new Intent();
                        intent.setAction("OutTime" + IUtils.getMiddleAppid());
                        context.sendBroadcast(intent);
                        HeartbeatUtils.stopHeartbeatService(null);
                        break;
                    case HeartbeatConfig.HEART_CODE_IN_CAIS:
                        // A verified non-adult gets the InCais action; any other account gets
                        // InCais_no_auth.
                        if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                            Intent intent_cais = new Intent();
                            intent_cais.setAction("InCais" + IUtils.getMiddleAppid());
                            context.sendBroadcast(intent_cais);
                        } else {
                            Intent intent_cais_auth = new Intent();
                            intent_cais_auth.setAction("InCais_no_auth" + IUtils.getMiddleAppid());
                            context.sendBroadcast(intent_cais_auth);
                        }
                        HeartbeatUtils.stopHeartbeatService(null);
                        break;
                    case HeartbeatConfig.HEART_CODE_NOT_START_GAME:
                        HeartbeatUtils.stopHeartbeatService(null);
                        break;
                }
            }
        });
    }

    /**
     * 倒计时时间
     *
     * @param sTime
     */
    public static void onInCaisRemainTimeTip(final Context context, final long sTime, final int delayMillis) {

        // Runs on the main thread after delayMillis milliseconds; onStartCommand passes 0.
        IUtils.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                    // Each NPConst flag allows one broadcast until it is cleared elsewhere: with
                    // sTime 30 the first call sends moreThan15 true, a later 10 sends false, and a
                    // further 5 sends nothing. A value of 0 or below sends nothing at all.
                    if (sTime > 15) {
                        if (!NPConst.SHOW_CAIS_15) {
                            NPConst.SHOW_CAIS_15 = true;
                            Intent intent = new Intent();
                            intent.putExtra("moreThan15", true);
                            intent.setAction("HEART_CODE_SUCCESS" + IUtils.getMiddleAppid());
                            context.sendBroadcast(intent);
                        }
                    } else if (sTime <= 15 && sTime > 0) {
                        if (!NPConst.SHOW_CAIS) {
                            NPConst.SHOW_CAIS = true;
                            Intent intent = new Intent();
                            intent.putExtra("moreThan15", false);
                            intent.setAction("HEART_CODE_SUCCESS" + IUtils.getMiddleAppid());
                            context.sendBroadcast(intent);
                        }
                    }
                } else {
                    // Same thresholds and flags as above, but with the HEART_CODE_FAIL action for
                    // accounts that are not verified non-adults.
                    if (sTime > 15) {
                        if (!NPConst.SHOW_CAIS_15) {
                            NPConst.SHOW_CAIS_15 = true;
                            Intent intent = new Intent();
                            intent.putExtra("moreThan15", true);
                            intent.setAction("HEART_CODE_FAIL" + IUtils.getMiddleAppid());
                            context.sendBroadcast(intent);
                        }
                    } else if (sTime <= 15 && sTime > 0) {
                        if (!NPConst.SHOW_CAIS) {
                            NPConst.SHOW_CAIS = true;
                            Intent intent = new Intent();
                            intent.putExtra("moreThan15", false);
                            intent.setAction("HEART_CODE_FAIL" + IUtils.getMiddleAppid());
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        }, delayMillis);
    }
}
