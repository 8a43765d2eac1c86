/*
 * Runs a repeating server heartbeat for logged-in accounts that pass the real-name and age checks,
 * and wraps the game-status HTTP calls behind callbacks. The start methods check the login flag
 * and account state, stop the current timer, then ask the HeartbeatManager singleton to start one
 * at once, after its normal interval, or after a given delay. acquireCais chains an auth-ticket
 * request and a start-game request, skipping any step the manager already marks as successful.
 * heartBeat and payCheck post JSON bodies on background threads and turn each reply into a bean
 * with a status and message. Two static flags drop overlapping calls while one is still waiting
 * for an answer.
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPExecutor;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.heartbeat.bean.PayCheckResponse;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.sh.tool.SignatureUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatUtils {
    /**
     * Cleared while a heartBeat request is in flight and set again on the network thread once it
     * ends; volatile so callers on other threads see that reset.
     */
    private volatile static  boolean canAcquireHeartbeat = true;
    /**
     * Cleared while an acquireCais chain is pending and set back in every callback branch, so a
     * call made in between returns without ever invoking its callback.
     */
    private static boolean canAcquireCais = true;

    public static void startHeartbeatService(Context context) {
        if (!IUtils.getLoginFlag()) {
            return;
        }
        // Starts the timer only when mRealNameAuth is 2 and getAdult() is 0; for any other
        // combination nothing is started and nothing is stopped.
        if (LoginInfo.mRealNameAuth == 2 && UserInfo.getAdult() == 0) {
            LogHelper.log("startHeartbeatService++++++++" + (context == null));
            /**
            服务计时器
             */
            triggerHeartbeatAlarm(context, false);
        }
    }

    public static void startHeartbeatServiceNow(Context context) {
        if (!IUtils.getLoginFlag()) {
            return;
        }
        if (LoginInfo.mRealNameAuth == 2 && UserInfo.getAdult() == 0) {
            LogHelper.log("startHeartbeatService++++++++" + (context == null));
            /**
            服务计时器
             */
            triggerHeartbeatAlarmNow(context, false);
        }
    }

    public static void startHeartbeatServiceInitialDelay(Context context, long initialDelay) {
        if (!IUtils.getLoginFlag()) {
            return;
        }
        if (LoginInfo.mRealNameAuth == 2 && UserInfo.getAdult() == 0) {
            LogHelper.log("startHeartbeatService++++++++" + (context == null));
            /**
            服务计时器
             */
            triggerHeartbeatAlarmInitialDelay(context, false, initialDelay);
        }
    }

    public static void triggerHeartbeatAlarm(Context context, boolean debugMode) {
        // Runs even when context is null, so a null context ends with the timer stopped and
        // nothing restarted; stopHeartbeatService ignores its argument, hence null.
        stopHeartbeatService(null);
        if (context != null) {
            if(debugMode) {
                LogHelper.log("triggerHeartbeatAlarm++++++++" + (context == null));
            }
            HeartbeatManager.getInstance().startHeartbeatTimer();
        }
    }

    public static void triggerHeartbeatAlarmNow(Context context, boolean debugMode) {
        stopHeartbeatService(null);
        if (context != null) {
            if(debugMode) {
                LogHelper.log("triggerHeartbeatAlarm++++++++" + (context == null));
            }
            // Checked after the stop, so a caller that has logged out is still left with no timer
            // running.
            if (!IUtils.getLoginFlag()) {
                return;
            }
            HeartbeatManager.getInstance().startHeartbeatTimerNow();
        }
    }

    public static void triggerHeartbeatAlarmInitialDelay(Context context, boolean debugMode, long initialDelay) {
        stopHeartbeatService(null);
        if (context != null) {
            if(debugMode) {
                LogHelper.log("triggerHeartbeatAlarm++++++++" + (context == null));
            }
            if (!IUtils.getLoginFlag()) {
                return;
            }
            HeartbeatManager.getInstance().startHeartbeatTimerInitialDelay(initialDelay);
        }
    }

    /**
     * The context argument is not used; only the manager's timer is stopped.
     */
    public static void stopHeartbeatService(Context context) {
        HeartbeatManager.getInstance().stopHeartbeatTimer();
    }

    /**
     * 获取游戏状态
     *
     * @param heartbeatCallBack
     */
    public static void startGameHeart(final HeartbeatCallBack heartbeatCallBack) {
        // Same path as queryHeart; both go through acquireCais and share its guard flag.
        acquireCais(heartbeatCallBack);
    }

    /**
     * 获取游戏状态
     *
     * @param heartbeatCallBack
     */
    public static void queryHeart(final HeartbeatCallBack heartbeatCallBack) {
        acquireCais(heartbeatCallBack);
    }

    /**
     * Picks one of three paths: no ticket yet requests the ticket and then start-game, ticket but
     * no start-game requests start-game only, and both done answers at once with the manager's
     * cached game-status bean.
     */
    private static void acquireCais(final HeartbeatCallBack heartbeatCallBack) {
        if (!canAcquireCais) {
            return;
        }
        canAcquireCais = false;
        // 先请求授权令牌，成功后再请求开始游戏
        if (!HeartbeatManager.getInstance().isAuthTicketReqSuccess()) {
            HeartbeatManager.getInstance().requestAuthTicket(new HeartHttpCallback<HeartBean>() {
                @Override
                public void onSuccess(HeartBean bean) {
                    HeartbeatManager.getInstance().requestStartGame(new HeartHttpCallback<HeartBean>() {
                        @Override
                        public void onSuccess(HeartBean bean) {
                            canAcquireCais = true;
                            heartbeatCallBack.onResult(bean);
                        }

                        @Override
                        public void onFailure(HeartBean bean) {
                            canAcquireCais = true;
                            heartbeatCallBack.onResult(bean);
                        }

                        @Override
                        public void onError(HeartBean bean) {
                            canAcquireCais = true;
                            heartbeatCallBack.onResult(bean);
                            // Status -3, the same code heartBeat sets for an empty reply, also
                            // asks the manager to retry, after the caller has already been given
                            // the bean.
                            if (bean.getStatus() == HeartbeatConfig.HEART_REQ_ERROR) {
                                HeartbeatManager.getInstance().retry();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(HeartBean bean) {
                    // A failed ticket request reports that bean and does not go on to start-game.
                    canAcquireCais = true;
                    heartbeatCallBack.onResult(bean);
                }

                @Override
                public void onError(HeartBean bean) {
                    canAcquireCais = true;
                    heartbeatCallBack.onResult(bean);
                    if (bean.getStatus() == HeartbeatConfig.HEART_REQ_ERROR) {
                        HeartbeatManager.getInstance().retry();
                    }
                }
            });
            return;
        }
        if (!HeartbeatManager.getInstance().isStartGameReqSuccess()) {
            // 请求开始游戏
            HeartbeatManager.getInstance().requestStartGame(new HeartHttpCallback<HeartBean>() {
                @Override
                public void onSuccess(HeartBean bean) {
                    canAcquireCais = true;
                    heartbeatCallBack.onResult(bean);
                }

                @Override
                public void onFailure(HeartBean bean) {
                    canAcquireCais = true;
                    heartbeatCallBack.onResult(bean);
                }

                @Override
                public void onError(HeartBean bean) {
                    canAcquireCais = true;
                    heartbeatCallBack.onResult(bean);
                    if (bean.getStatus() == HeartbeatConfig.HEART_REQ_ERROR) {
                        HeartbeatManager.getInstance().retry();
                    }
                }
            });
            return;
        }
        // Both steps already succeeded, so the callback runs synchronously on the calling thread
        // with the cached bean.
        canAcquireCais = true;
        heartbeatCallBack.onResult(HeartbeatManager.getInstance().getGameStatusHeartBean());
    }


    /**
     * 保持心跳
     *
     * @param heartbeatCallBack
     */
    public static void heartBeat(final HeartbeatCallBack heartbeatCallBack) {
        // A second call while one is pending is dropped and its callback never runs.
        if (!canAcquireHeartbeat) {
            return;
        }
        canAcquireHeartbeat = false;
        NPExecutor.NetworkIO.execute(new Runnable() {
            @Override
            public void run() {
                String url = NPConst.NPL_BASE_URL + "GameStatus/heartBeat";
                JSONObject object = new JSONObject();
                try {
                    object.put("openId", UserInfo.getUserId());
                    object.put("appId", LoginInfo.mPubId);
                    // The signature is built from the user id together with the stored ticket.
                    object.put("appSignature", SignatureUtils.signature(UserInfo.getUserId(), HeartbeatConfig.TICKET));
                    String result = HttpUtils.postRequest(url, object.toString());
                    HeartBean heartBean = new HeartBean();
                    // An empty reply becomes status -3 with message "error" rather than an
                    // exception.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        int status = obj.optInt("status");
                        // For 200 the data fields are copied if present; a reply without a data
                        // object leaves the bean at status 200 with its default times and flags.
                        if (status == HeartbeatConfig.HEART_CODE_SUCCESS) {
                            heartBean.setStatus(status);
                            JSONObject jsonObject = obj.optJSONObject("data");
                            if (jsonObject != null) {
                                heartBean.setPlayedTime(jsonObject.optLong("playedTime"));
                                heartBean.setLeftTime(jsonObject.optLong("leftTime"));
                                heartBean.setRealName(jsonObject.optBoolean("realName"));
                            }
                        } else {
                            heartBean.setStatus(status);
                            heartBean.setMsg(obj.optString("message"));
                        }
                    } else {
                        heartBean.setStatus(HeartbeatConfig.HEART_REQ_ERROR);
                        heartBean.setMsg("error");
                    }
                    // The flag is reset before the callback, and the callback runs on the network
                    // thread, not the main thread.
                    canAcquireHeartbeat = true;
                    heartbeatCallBack.onResult(heartBean);
                } catch (JSONException e) {
                    canAcquireHeartbeat = true;
                    e.printStackTrace();
                    // A reply that is not JSON (an error page) gets the status of an empty one.
                    heartbeatCallBack.onResult(new HeartBean(HeartbeatConfig.HEART_REQ_ERROR));
                }

            }
        });
    }

    /**
     * Each call starts a fresh thread and has no overlap guard, unlike heartBeat; the result is
     * always posted to the main thread. Mapping: 200 and 140013–140017 keep their status and read
     * data, any other status, a literal "error" body or one that is not JSON gives -1, and an
     * empty body gives -3.
     */
    public static void payCheck(final ResponseCallback<PayCheckResponse> responseCallback, float payAmount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = NPConst.NPL_BASE_URL + "GameStatus/payCheck";
                JSONObject object = new JSONObject();
                try {
                    object.put("payAmount", payAmount);
                    String result = HttpUtils.postRequest(url, object.toString());
                    PayCheckResponse payCheckResponse = new PayCheckResponse();
                    if (!TextUtils.isEmpty(result)) {
                        // A body equal to "error", in any letter case, is treated as failure
                        // without being parsed.
                        if (!result.equalsIgnoreCase("error")) {
                            JSONObject obj = new JSONObject(result);
                            LogHelper.log("preCheck response: " + obj.toString());
                            int status = obj.optInt("status");
                            if (status == 200) {
                                payCheckResponse.setStatus(status);
                                payCheckResponse.setMsg("success");
                                try {
                                    JSONObject jsonObject = obj.optJSONObject("data");
                                    int age = jsonObject.optInt("age");
                                    // optDouble yields NaN when the field is absent.
                                    Double paidAmount = jsonObject.optDouble("paidAmount");
                                    Double monthCanPayAmount = jsonObject.optDouble("monthCanPayAmount");
                                    payCheckResponse.setAge(age);
                                    payCheckResponse.setPaidAmount(paidAmount);
                                    payCheckResponse.setMonthCanPayAmount(monthCanPayAmount);
                                } catch (Exception e) {
                                    payCheckResponse.setStatus(-1);
                                    payCheckResponse.setMsg("error");
                                }
                            } else if ((status == 140013) || (status == 140014) || (status == 140015) || (status == 140016) || (status == 140017)) {
                                // 这些状态码连同返回的 data 一起回调
                                try {
                                    payCheckResponse.setStatus(status);
                                    payCheckResponse.setMsg(obj.optString("message"));

                                    // If data is missing, optJSONObject returns null and the next
                                    // line throws; the catch then replaces the server status, for
                                    // example 140014, with -1.
                                    JSONObject jsonObject = obj.optJSONObject("data");
                                    int age = jsonObject.optInt("age");
                                    Double paidAmount = jsonObject.optDouble("paidAmount");
                                    Double monthCanPayAmount = jsonObject.optDouble("monthCanPayAmount");
                                    payCheckResponse.setAge(age);
                                    payCheckResponse.setPaidAmount(paidAmount);
                                    payCheckResponse.setMonthCanPayAmount(monthCanPayAmount);
                                } catch (Exception e) {
                                    payCheckResponse.setStatus(-1);
                                    payCheckResponse.setMsg("error");
                                }
                            } else {
                                payCheckResponse.setStatus(-1);
                                payCheckResponse.setMsg("error");
                            }
                        } else {
                            payCheckResponse.setStatus(-1);
                            payCheckResponse.setMsg("error");
                        }
                    } else {
                        payCheckResponse.setStatus(-3);
                        payCheckResponse.setMsg("error");
                    }
                    // Delivered through the main handler so responseCallback runs on the UI
                    // thread.
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(payCheckResponse);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON fails like an "error" body.
                    final PayCheckResponse failure = new PayCheckResponse();
                    failure.setStatus(-1);
                    failure.setMsg("error");
                    IUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResult(failure);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 请求获取授权令牌  -- 该方法已废弃
     *
     * @param heartbeatCallBack
     */
    @Deprecated
    public static void authTicket(final HeartbeatCallBack heartbeatCallBack) {
        // 重置心跳状态
        HeartbeatManager.getInstance().reset();
        // Resets the manager and reports -3 at once, without any network call and without the
        // retry that -3 triggers in acquireCais.
        heartbeatCallBack.onResult(new HeartBean(HeartbeatConfig.HEART_REQ_ERROR));
    }

    // 不处理的错误码
    public static boolean isNoHandleHeartStatus(int status) {
        // Returns false for exactly 140009, 140010, 200, -3 and 140007; any other value, such as
        // 140004, returns true.
        if (status == HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME || status == HeartbeatConfig.HEART_CODE_IN_CAIS
                || status == HeartbeatConfig.HEART_CODE_SUCCESS || status == HeartbeatConfig.HEART_REQ_ERROR
                || status == HeartbeatConfig.HEART_CODE_IGNORE_CAIS) {
            return false;
        }
        return true;
    }

    /**
     * 心跳返回的失败状态码
     *
     * @param status
     * @return
     */
    public static boolean isHeartBeatRespFailureCode(int status) {
        // True only for 140004, 140005 and 140007–140012; for example 140006 and 140013 return
        // false.
        return status == HeartbeatConfig.HEART_CODE_ERR_SIGNATURE || status == HeartbeatConfig.HEART_CODE_ERR_TICKET
                || status == HeartbeatConfig.HEART_CODE_IGNORE_CAIS || status == HeartbeatConfig.HEART_CODE_ADULT
                || status == HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME || status == HeartbeatConfig.HEART_CODE_IN_CAIS
                || status == HeartbeatConfig.HEART_CODE_NOT_START_GAME || status == HeartbeatConfig.HEART_CODE_SERVER_ERROR;
    }

    /**
     * Receives the bean from heartBeat or acquireCais, on whatever thread produced it.
     */
    public interface HeartbeatCallBack {
        void onResult(HeartBean bean);
    }

    /**
     * payCheck invokes this on the main thread.
     */
    public interface ResponseCallback<T> {
        void onResult(T response);
    }
}
