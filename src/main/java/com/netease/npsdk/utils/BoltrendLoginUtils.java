/*
 * Logs a user in against the SDK server and then walks them through the follow-up screens before
 * reporting the outcome to the login listener. onLogin sends a login chunk through ComReq. On
 * result code 0 it reads the response fields in a fixed order into the static UserInfo store,
 * authenticates the ticket through HeartbeatUtils, and posts message 2 to mHandler. The handler
 * then runs showLoginSuccess, which records statistics and account history. It shows a protocol,
 * real-name, announcement or bind-prompt fragment, and calls loginSuccess only when none of these
 * is shown. All members share mContext, which each onLogin call sets and which must be an
 * Activity, so onLogin has to run before the handler or loginFail use it.
 */
package com.netease.npsdk.utils;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.heartbeat.HeartbeatUtils;
import com.netease.npsdk.sh.heartbeat.InCaisCommon;
import com.netease.npsdk.sh.heartbeat.NeUserCaisLimitFragment;
import com.netease.npsdk.sh.heartbeat.NeUserCaisTimePeriod;
import com.netease.npsdk.sh.heartbeat.NeUserInCais;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.login.CaptchaManager;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthNoCompleteFragment;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.info.AcessInfo;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BoltrendLoginUtils {

    /**
     * Message code that mHandler turns into a login-failed toast; showLoginSuccess substitutes it
     * for any heartbeat status that HeartbeatUtils reports as needing no handling.
     */
    private static final int LOGIN_FAIL = -200;

    /**
     * Volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * constructed instance.
     */
    public static volatile BoltrendLoginUtils sLoginUtils = null;

    private BoltrendLoginUtils() {
    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both passed the first test from each building an instance.
     */
    public static BoltrendLoginUtils getInstance() {
        if (sLoginUtils == null) {
            synchronized (BoltrendLoginUtils.class) {
                if (sLoginUtils == null) {
                    sLoginUtils = new BoltrendLoginUtils();
                }
            }
        }
        return sLoginUtils;
    }

    /**
     * Context of the most recent onLogin call, overwritten on every call; mHandler, loginFail and
     * showLoginSuccess cast it to Activity or use it for broadcasts and preferences.
     */
    private Context mContext;

    /**
     * Delegates with an empty protect string, so the first attempt carries no captcha data.
     */
    public void onLogin(Context context, String account, String credential, int type) {
        onLogin(context, account, credential, "", type);
    }

    public void onLogin(Context context, final String account, final String credential,
                        String protect, final int type) {
        mContext = context;
        // type 5 (guest) may log in without account and credential
        if (type != 5 && TextUtils.isEmpty(account) && TextUtils.isEmpty(credential))
            return;
        // Reached when type is 5 or at least one of account and credential is non-empty; the cast
        // means callers must pass an Activity, and the dialog stays up until the server response
        // arrives.
        final LoadingDialog loadingDialog = new LoadingDialog((Activity) context);
        loadingDialog.show();
        LogHelper.log("account++++++++++" + account);
        LogHelper.log("credential++++++++++" + (TextUtils.isEmpty(credential) ? "" : "***"));
        LogHelper.log("protect++++++++++" + protect);
        String accountStr = account;
        String credentialStr = credential;
        // Non-guest input has every space removed, e.g. "ab c" becomes "abc"; guest logins skip
        // this step.
        if (type != 5) {
            accountStr = account.replaceAll(" ", "");
            credentialStr = credential.replaceAll(" ", "");
        }
        BoltrendLoginChunkBuilder boltrendLoginChunkBuilder = new BoltrendLoginChunkBuilder(accountStr, credentialStr, type, protect);

        ComReq cq = new ComReq();
        // The listener's result flag is false when the request itself fails, which the else branch
        // below reports as a network error.
        cq.request(mContext, 1, false, boltrendLoginChunkBuilder, NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR reader, String notes) {
                LogHelper.log("result++++++++" + result);
                loadingDialog.dismiss();
                if (result) {
                    // The response always starts with a U16 code and a length-prefixed message,
                    // read before branching so the reader sits at the first success field.
                    int result_code = reader.readU16();
                    LogHelper.log("BoltrendLoginUtils: result_code = " + result_code);
                    String msg = reader.readUTF8AsStringWithULEB128Length();
                    if (result_code == 0) {
                        LogHelper.log("deleteAccount++++++++");
                        // Both NPConst flags are cleared on every successful login before the new
                        // user data is stored.
                        NPConst.SHOW_CAIS = false;
                        NPConst.SHOW_CAIS_15 = false;
                        // The success fields must be read in exactly this order to match the
                        // response layout; moving one read shifts every later field. The login
                        // time comes from the local clock, not from the response.
                        UserInfo.setLoginType(type);
                        UserInfo.setUserName(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setUserId(reader.readU64());
                        UserInfo.setSessionId(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setExpireAt(reader.readU64());
                        UserInfo.setVerified(reader.readU16());
                        UserInfo.setLoginTime(System.currentTimeMillis());
                        UserInfo.setTicket(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setAccount(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setAvatarUrl(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setAdult(reader.readU16());
                        UserInfo.setUserTag(reader.readUTF8AsStringWithULEB128Length());
                        UserInfo.setHasPswd(reader.readU16());
                        LogHelper.log("BoltrendLoginUtils: username = " + UserInfo.getUserName());
                        LogHelper.log("BoltrendLoginUtils: getUserId = " + UserInfo.getUserId());
                        LogHelper.log("BoltrendLoginUtils: account = " + UserInfo.getAccount());
                        LogHelper.log("BoltrendLoginUtils: ticket = " + (TextUtils.isEmpty(UserInfo.getTicket()) ? "" : "***"));
                        LogHelper.log("BoltrendLoginUtils: userTag = " + UserInfo.getUserTag());
                        LogHelper.log("BoltrendLoginUtils: hasPswd = " + UserInfo.getHasPswd());
                        // Guest logins persist the returned user id and session id; the saved
                        // token joins them with a comma, e.g. user 12345 with session "abc" gives
                        // "12345,abc".
                        if (type == 5) {
                            AccountUtil.recordGuestAccount(context, String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                            GuestAccountUtils.saveGuestToken(context, String.valueOf(UserInfo.getUserId()) + "," + UserInfo.getSessionId());
                        }
                        ToolUtils.upLoadInfo(mContext);
                        // Every successful login marks the one-key token as no longer valid.
                        OneKeyManager.getInstance().setYDTokenValid(false);
                        // The rest of the login continues only after ticket authentication
                        // returns; the callback ignores the HeartBean and posts 2, so mHandler
                        // runs showLoginSuccess whatever the heartbeat result was.
                        HeartbeatUtils.authTicket(new HeartbeatUtils.HeartbeatCallBack() {
                            @Override
                            public void onResult(HeartBean heartBean) {
                                mHandler.sendEmptyMessage(2);
                            }
                        });
                    } else if (result_code == 3109 || result_code == 3110) {
                        // server asks for a captcha before retrying the login
                        CaptchaManager.getInstance().showLoginCaptcha(context, new CaptchaManager.Callback() {
                            @Override
                            public void onSuccess(String captchaId, String validate) {
                                // Builds the protect JSON
                                // {"provider":1,"captchaId":...,"validate":...} and re-enters
                                // onLogin with the original inputs, which shows a new dialog and
                                // sends a new request; if an exception is thrown, no retry is
                                // sent.
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("provider", 1);
                                    json.put("captchaId", captchaId);
                                    json.put("validate", validate);
                                    onLogin(context, account, credential, json.toString(), type);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                            }

                            // Closing the captcha reports a failure with an empty message.
                            @Override
                            public void onClose() {
                                loginFail(context, "");
                            }
                        });

                    } else {
                        // Any other result code reports the server's own message text.
                        loginFail(context, msg);
                    }
                } else {
                    String msg = ResourceUtils.getString(context, "toastmsg_network_error");
                    loginFail(context, msg);
                }
            }
        });
    }

    /**
     * Toasts on the given context, broadcasts CLOSE_WX through mContext (the same action as
     * sendWXCloseBroadcast), then tells the login listener the login failed.
     */
    private void loginFail(Context context, String msg) {
        ToastUtils.showToast(context, msg);
        Intent intent = new Intent();
        intent.setAction("CLOSE_WX");
        mContext.sendBroadcast(intent);
        NPUserCenter.instance().getLoginListener().loginFail(msg);
    }

    // msg.what is either 2 (login done) or a heartbeat status code
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A transaction is begun for every message but committed only in the cases that add a
            // fragment; commitAllowingStateLoss lets the commit go through even after the
            // Activity's state was saved.
            FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
            switch (msg.what) {
                // Codes -3, 140007 and 140008 all hand off to InCaisCommon without showing a
                // fragment here.
                case HeartbeatConfig.HEART_REQ_ERROR:
                case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                case HeartbeatConfig.HEART_CODE_ADULT:
                    InCaisCommon.onHeartCodeSuccess((Activity) mContext);
                    break;
                case HeartbeatConfig.HEART_CODE_SUCCESS:
                    NeUserCaisLimitFragment limitFragment = new NeUserCaisLimitFragment();
                    transaction.add(limitFragment, "NeUserCaisLimitFragment");
                    transaction.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME:
                    NeUserCaisTimePeriod neUserCaisTimePeriod = new NeUserCaisTimePeriod();
                    transaction.add(neUserCaisTimePeriod, "neUserCaisTimePeriod");
                    transaction.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_IN_CAIS:
                    // For example, verified 1 with adult 0 shows NeUserInCais, while verified 0
                    // shows the incomplete real-name fragment.
                    if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                        NeUserInCais neUserInCais = new NeUserInCais();
                        transaction.add(neUserInCais, "NeUserInCais");
                        transaction.commitAllowingStateLoss();
                    } else {
                        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
                        transaction.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
                        transaction.commitAllowingStateLoss();
                    }
                    break;
                // Posted by the ticket callback in onLogin once authentication returns.
                case 2:
                    showLoginSuccess();
                    break;
                case LOGIN_FAIL:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on mHandler after ticket authentication. It first records the login for statistics and
     * saves the account to history and login storage, then picks at most one follow-up screen. The
     * login listener is notified here only on the paths that show no fragment.
     */
    private void showLoginSuccess() {
        try {
            JSONObject logininfo = new JSONObject();
            logininfo.put("userid", UserInfo.getUserId());
            StatisticsImpl.instance.login(logininfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountUtil.updateHistoryAccount(mContext, NPUserCenter.instance().accountList);
        AccountUtil.recordAccount(mContext, true);
        AcessInfo.saveUserLoginInfo(mContext, false);
        HistoryAccountsInfo.setHistoryAccount(mContext);
        // Built up front but handed to loginSuccess only in the final branches where no screen is
        // shown.
        NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
        // If the protocol screen is shown, this method stops and the listener is not notified
        // here.
        if (ProtocolManager.showUserProtocol((Activity) mContext)) return;
        // Real-name handling applies only when the server setting is 2 and the user is not an
        // adult; an unverified user gets the auth form, and a verified one gets a heartbeat query.
        if (LoginInfo.mRealNameAuth == 2L &&
                UserInfo.getAdult() == 0) {
            if (UserInfo.getVerified() == 0) {
                NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                Bundle bundle = new Bundle();
                // The "pay" argument is false because this form is opened from login.
                bundle.putBoolean("pay", false);
                realNameAuthFragment.setArguments(bundle);
                FragmentTransaction transaction = ((Activity) mContext).getFragmentManager().beginTransaction();
                transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                transaction.commitAllowingStateLoss();
            } else {
                HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {
                    @Override
                    public void onResult(HeartBean heartBean) {
                        // The heartbeat status becomes the message code, so 200 shows the limit
                        // fragment and 140009 the time-period fragment, while no-handle statuses
                        // become LOGIN_FAIL.
                        Message message = mHandler.obtainMessage();
                        int status = heartBean.getStatus();
                        if (HeartbeatUtils.isNoHandleHeartStatus(status)) {
                            status = LOGIN_FAIL;
                        }
                        message.what = status;
                        mHandler.sendMessage(message);
                    }
                });
            }
        } else {
            // The per-user key defaults to true, so this branch fires only when false has been
            // stored for the user; it resets the key to true before showing the announcement, so
            // it fires once per stored false.
            SharedPreferences spAnnouncement = mContext.getSharedPreferences("Announcement", Context.MODE_PRIVATE);
            if (!spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true)) {
                spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).commit();
                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
            } else {
                SharedPreferences spVersion = mContext.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                // Last announcement version seen by this user, -1 when none is stored.
                long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                // A known server version (not -1) that differs from the stored one shows the
                // announcement; e.g. stored -1 and server 3 shows it.
                if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                    announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                } else {
                    // Type 1 shows the announcement when ToolUtils.isYesterday holds for the
                    // stored time (0 if unset), type 2 shows it on every login, and type 3 shows
                    // it until the user's closeAnnount flag is true. Other types go straight to
                    // the bind-prompt check.
                    switch (LoginInfo.mAnnouncementType) {
                        case 1:
                            SharedPreferences spTime = mContext.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                            LogHelper.log("lastTime+++++++++++" + lastTime);
                            LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                            LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYesterday(lastTime, System.currentTimeMillis()));
                            if (ToolUtils.isYesterday(lastTime, System.currentTimeMillis())) {
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                    loginPromptFragment.show(((Activity) mContext).getFragmentManager(), "NeLoginPromptFragment");
                                } else {
                                    // Final success path, repeated in three branches: set the
                                    // login flag, notify the listener with userinfo, show the
                                    // ToastUtils message and close the login dialogs.
                                    IUtils.setLoginFlag(true);
                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                    ToastUtils.getInstance(mContext).show();
                                    InCaisCommon.closeLoginDialogs(mContext);
                                }
                            }
                            break;
                        case 2:
                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                            announcementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                            break;
                        case 3:
                            SharedPreferences spCloseAnnouncement = mContext.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                            if (!spCloseAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), false)) {
                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                neAnnouncementFragment.show(((Activity) mContext).getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                // When no announcement is due, a visitor may still be shown the
                                // bind prompt instead of completing the login here.
                                if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                    loginPromptFragment.show(((Activity) mContext).getFragmentManager(), "NeLoginPromptFragment");
                                } else {
                                    IUtils.setLoginFlag(true);
                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                    ToastUtils.getInstance(mContext).show();
                                    InCaisCommon.closeLoginDialogs(mContext);
                                }
                            }
                            break;
                        default:
                            if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                loginPromptFragment.show(((Activity) mContext).getFragmentManager(), "NeLoginPromptFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                ToastUtils.getInstance(mContext).show();
                                InCaisCommon.closeLoginDialogs(mContext);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sends the same CLOSE_WX broadcast as loginFail, from any Activity and without touching
     * mContext or the singleton.
     */
    public static void sendWXCloseBroadcast(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("CLOSE_WX");
        activity.sendBroadcast(intent);
    }

}
