/*
 * Logs the stored user back in without input, using the saved user id and session id, and then
 * sends the result to the next screen. The constructor sends the auto-login request at once. The
 * network callback parses the reply, copies the returned profile into UserInfo and posts a result
 * code to mHandler through sendMessage. mHandler dismisses the dialog and then does one of three
 * things: it finishes login (user protocol, real-name and announcement steps, then the login
 * listener), shows a toast, or reopens a login screen picked by UserInfo.getLoginType(). Heartbeat
 * statuses from HeartbeatUtils.queryHeart are posted to the same handler, so the codes 1 to 4 and
 * those statuses share one 'what' space.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.heartbeat.HeartbeatUtils;
import com.netease.npsdk.sh.heartbeat.InCaisCommon;
import com.netease.npsdk.sh.heartbeat.NeUserCaisLimitFragment;
import com.netease.npsdk.sh.heartbeat.NeUserCaisTimePeriod;
import com.netease.npsdk.sh.heartbeat.NeUserInCais;
import com.netease.npsdk.sh.heartbeat.bean.HeartBean;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.login.NeAnnouncementFragment;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeEmailLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NePhonePassWordFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.OnekeyLoginFragment;
import com.netease.npsdk.sh.login.SecondLoginFragment;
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
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is modal: touching outside, cancelling and the first Back press are all blocked. Only
 * mHandler dismisses it.
 */
public class ReLoginDialog extends Dialog {

    private static final int AUTO_LOGIN_TIME = 1000;
    /**
     * These result codes are posted by sendMessage and read in handleMessage. They must stay
     * distinct from the heartbeat statuses (-1, -3, 200, 140007 to 140010) that the heartbeat
     * callback posts to the same handler.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int LOGIN_FAIL = 4;
    /**
     * The host activity. It supplies the context for the request, the preferences, the toasts and
     * the broadcasts, and its FragmentManager hosts every screen opened after the reply.
     */
    Activity mContext;

    public ReLoginDialog(Activity context) {
        // The theme is looked up by resource name, so a theme named ne_dialog_style must exist in
        // the host package.
        super(context, ResourceUtils.getThemeId(context,"ne_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;
        // requestFeature must run before any content is set, and content is only set later in
        // onCreate. Android throws if a feature is requested after setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The request starts from the constructor, so the reply may arrive before or after show().
        // Java has already run the field initializers for mHandler and interruptAuto by this
        // point, because they run after super() and before the constructor body.
        reLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the ne_sh_auto_login layout as the whole dialog content. No views inside it are
        // looked up.
        View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(),
                "ne_sh_auto_login"), null);
        setContentView(view);
    }

    public void reLogin() {


        // The user id and session id read from UserInfo are the only data in the request.
        long userid = UserInfo.getUserId();
        String session = UserInfo.getSessionId();
        LogHelper.log("AUTO_LOGIN_REQ# userId:" + userid);

        // Resets the flag so that the reply to this call is routed. When the flag is true,
        // handleMessage only dismisses the dialog.
        interruptAuto = false;

        // The request body is the user id as an unsigned 64-bit value, then the session as UTF-8
        // with a ULEB128 length prefix. For example, a three-byte session gets the single length
        // byte 3 in front of it.
        IPW writer = new IPW();
        writer.writeU64(userid);
        writer.writeUTF8WithULEB128Length(session);

        ComReq comReq = new ComReq();
        // Sends AUTO_LOGIN_REQ and expects a LOGIN_RESP. The listener receives a success flag, a
        // reader over the reply body and a notes string.
        comReq.request(mContext, 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean result, IPR reader, String notes) {
                // The localized login-failure text is the default message until a parsed reply
                // replaces it.
                String errMsg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                if (result) {

                    // Only a LOGIN_RESP chunk parser is registered, so that is the only chunk read
                    // out of the body.
                    ProtocolParser parser = new ProtocolParser();
                    LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                    parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                    try {
                        ProtocolData protocolData = parser.parse(reader.byteArray());
                        // 获取响应chunk
                        LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                        // If the chunk is absent, or parse throws ProtocolException, LOGIN_ERROR
                        // is posted with the default text.
                        if (loginRespChunk != null) {
                            // The server's msg replaces the default text, so a LOGIN_ERROR toast
                            // shows the server wording. If that text is empty, the handler falls
                            // back to the default string.
                            errMsg = loginRespChunk.msg;
                            LogHelper.log("reLogin #result=" + loginRespChunk.result + ", #msg=" + errMsg);
                            LogHelper.log("reLogin #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified + ", #userTag" + loginRespChunk.userTag+ ", #hasPswd" + loginRespChunk.hasPswd);
                            LogHelper.log("AUTO_LOGIN_RESP# userId:" + loginRespChunk.userId);
                            // A result of 0 means success. Any other value posts LOGIN_ERROR with
                            // the server message.
                            if (loginRespChunk.result == 0) {
                                NPConst.SHOW_CAIS=false;
                                NPConst.SHOW_CAIS_15 = false;
                                // Overwrites the cached profile field by field. Account recording,
                                // the heartbeat call and the handler all read these values back
                                // from UserInfo afterwards.
                                UserInfo.setSessionId(loginRespChunk.sessionId);
                                UserInfo.setUserId(loginRespChunk.userId);
                                UserInfo.setVerified(loginRespChunk.verified);
                                UserInfo.setUserName(loginRespChunk.userName);
                                UserInfo.setExpireAt(loginRespChunk.expireAt);
                                UserInfo.setTicket(loginRespChunk.ticket);
                                // The login time comes from the local clock, not from the reply.
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setAccount(loginRespChunk.account);
                                UserInfo.setAvatarUrl(loginRespChunk.avatar);
                                UserInfo.setAdult(loginRespChunk.adult);
                                UserInfo.setUserTag(loginRespChunk.userTag);
                                UserInfo.setHasPswd(loginRespChunk.hasPswd);

                                // First refreshes the stored history from NPUserCenter's account
                                // list, then records the current account.
                                AccountUtil.updateHistoryAccount(getContext(), NPUserCenter.instance().accountList);
                                AccountUtil.recordAccount(getContext(), true);
                                if (UserInfo.getLoginType() == 5) {
                                    //游客登录账号密码到本地
                                    AccountUtil.recordGuestAccount(mContext, String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                                    // The guest token is the user id and the session joined by a
                                    // comma. For example, user 1024 with session "s1" is stored as
                                    // "1024,s1".
                                    GuestAccountUtils.saveGuestToken(mContext, String.valueOf(UserInfo.getUserId()) + "," + UserInfo.getSessionId());
                                }
                                // LOGIN_SUCCESS is posted only after authTicket calls back. The
                                // heartBean is not inspected, so any callback counts as success.
                                HeartbeatUtils.authTicket(new HeartbeatUtils.HeartbeatCallBack() {
                                    @Override
                                    public void onResult(HeartBean heartBean) {
                                        sendMessage(LOGIN_SUCCESS, ResourceUtils.getString(mContext, "toastmsg_user_logined"));
                                    }
                                });
                            } else {
                                sendMessage(LOGIN_ERROR, errMsg);
                            }
                        } else {
                            sendMessage(LOGIN_ERROR, errMsg);
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        sendMessage(LOGIN_ERROR, errMsg);
                    }

                } else {
                    // Both failure cases post NETWORK_ERROR. Only notes exactly equal to
                    // "networkerror" selects the network-error text; any other notes, including
                    // null, keep the login-failure text.
                    if (notes != null && notes.equals("networkerror")) {
                        sendMessage(NETWORK_ERROR, ResourceUtils.getString(getContext(), "toastmsg_network_error"));
                    } else {
                        sendMessage(NETWORK_ERROR, errMsg);
                    }
                }
            }
        });
    }

    /**
     * Resolves a resource name to its id in the dialog's context through ResourceUtils.
     */
    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(getContext(), name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first Back event (repeat count 0), so Back cannot close the dialog. Repeats
        // of a held key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Set to false by every reLogin call. When it is true, handleMessage dismisses the dialog and
     * skips all routing.
     */
    boolean interruptAuto = false;

    /**
     * The no-argument Handler binds to the looper of the thread that built the dialog. Login
     * replies and heartbeat statuses are both handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses the dialog first. This includes heartbeat statuses that
            // arrive after it is already gone.
            if (isShowing()) {
                dismiss();
            }
            if (interruptAuto) {
                return;
            }

            // String.valueOf turns a null obj into the text "null". Heartbeat messages carry no
            // obj, but none of their cases read errMsg.
            final String errMsg = String.valueOf(msg.obj);
            // A transaction is begun for every message. Only the real-name and heartbeat cases add
            // a fragment to it and commit it.
            FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();

            // The first switch runs side effects before the routing in the second switch.
            // LOGIN_SUCCESS is handled in both switches; LOGIN_FAIL is handled only here.
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    ToolUtils.upLoadInfo(mContext);
                    Intent intent = new Intent();
                    // The action carries the middle app id as a suffix. For an app id "x", the
                    // action is "ExitFragment_x".
                    intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                    mContext.sendBroadcast(intent);
                    try {
                        JSONObject logininfo = new JSONObject();
                        logininfo.put("userid", UserInfo.getUserId());
                        // Reports a login event to statistics as JSON with a single "userid"
                        // field. A JSONException is only printed.
                        StatisticsImpl.instance.login(logininfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOGIN_FAIL:
                    // LOGIN_FAIL only comes from the heartbeat callback, for statuses that
                    // isNoHandleHeartStatus marks as not handled.
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
            }

            switch (msg.what) {
                case LOGIN_ERROR:
                    // An empty server message falls back to the localized login-failure text.
                    if (errMsg.isEmpty()) {
                        Toast.makeText(mContext, ResourceUtils.getString(getContext(), "toastmsg_login_fail"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    }

                    Activity activity = mContext;
                    // Adds SecondLoginFragment by tag only when the tag is not already present, so
                    // repeated errors do not stack copies of it.
                    Fragment fragment = activity.getFragmentManager().findFragmentByTag("SecondLoginFragment");
                    if (fragment == null) {
                        fragment = new SecondLoginFragment();
                        FragmentTransaction transaction_phone = activity.getFragmentManager().beginTransaction();
                        transaction_phone.add(fragment, "SecondLoginFragment");
                        transaction_phone.commitAllowingStateLoss();
                    }
                    FragmentManager fm = mContext.getFragmentManager();
                    FragmentTransaction boltrendTransaction = mContext.getFragmentManager().beginTransaction();
                    // Picks the screen to reopen from the login type. Types 1 and 11 share one
                    // route; types 2 and 3 each have their own.
                    if (UserInfo.getLoginType() == 2
                            || UserInfo.getLoginType() == 1
                            || UserInfo.getLoginType() == 3
                            ||UserInfo.getLoginType() ==11) {
                        if (UserInfo.getLoginType() == 1 || UserInfo.getLoginType() == 11) {
                            // When LoginInfo.mType is 4, one-key login is tried first. Any other
                            // value goes straight to SMS login.
                            if (LoginInfo.mType==4){
                                performOnekeyLogin(fm);
                            }else {
                                phoneSmsLogin(fm);
                            }
                        } else if (UserInfo.getLoginType() == 2) {
                            // Type 2 reopens the password screen with the cached account. It then
                            // clears the stored account, token and login flag and returns, which
                            // leaves the same state as the clearing at the end of this case.
                            NePhonePassWordFragment phoneFragment = NePhonePassWordFragment.newInstance(true, UserInfo.getAccount());
                            phoneFragment.showAllowingStateLoss(fm, "NePhonePassWordFragment");
                            AccountUtil.setAccount(mContext, "");
                            AccountUtil.setLoginToken(mContext, "");
                            AccountUtil.setLoginFlag(mContext, false);
                            return;
                        } else if (UserInfo.getLoginType() == 3) {
                            // Type 3 with LoginInfo.mType 3 opens NeBoltrendLoginFragment with
                            // isshow true and issecond false. Otherwise it opens the email login
                            // with oType 1. Both paths clear the stored credentials and return.
                            if (LoginInfo.mType == 3) {
                                NeBoltrendLoginFragment boltrendLoginFragment = new NeBoltrendLoginFragment();
                                Bundle bundle_boltrend = new Bundle();
                                bundle_boltrend.putBoolean("isshow", true);
                                bundle_boltrend.putBoolean("issecond", false);
                                LogHelper.log("+++++++++++");
                                boltrendLoginFragment.setArguments(bundle_boltrend);
                                boltrendTransaction.add(boltrendLoginFragment, "NeBoltrendLoginFragment");
                                boltrendTransaction.commitAllowingStateLoss();
                                AccountUtil.setAccount(mContext, "");
                                AccountUtil.setLoginToken(mContext, "");
                                AccountUtil.setLoginFlag(mContext, false);
                                return;
                            } else {
                                NeEmailLoginFragment emailLoginFragment = new NeEmailLoginFragment();
                                Bundle bundleemail = new Bundle();
                                bundleemail.putInt("oType", 1);
                                emailLoginFragment.setArguments(bundleemail);
                                boltrendTransaction.add(emailLoginFragment, "NeEmailLoginFragment");
                                boltrendTransaction.commitAllowingStateLoss();
                            }
                            AccountUtil.setAccount(mContext, "");
                            AccountUtil.setLoginToken(mContext, "");
                            AccountUtil.setLoginFlag(mContext, false);
                            return;
                        }
                    } else if (UserInfo.getLoginType() == 7) {
                        //重新唤起微信登录
                        WeiXinLogin weiXinLogin = new WeiXinLogin();
                        // Type 7 starts WeiXinLogin again on the host activity.
                        weiXinLogin.onLogin(activity);
                    } else if (UserInfo.getLoginType() == 5) {
                        // Type 5 logs in again through BoltrendLoginUtils with an empty account,
                        // the stored guest password and type 5.
                        String pwd = AccountUtil.getGuestPwd(mContext);
                        BoltrendLoginUtils.getInstance().onLogin(mContext, "", pwd, 5);
                    }
                    // Types 1, 11, 5 and 7 are cleared here. Any login type not listed only gets
                    // the toast, SecondLoginFragment and this clearing.
                    AccountUtil.setAccount(mContext, "");
                    AccountUtil.setLoginToken(mContext, "");
                    AccountUtil.setLoginFlag(mContext, false);
                    break;
                case NETWORK_ERROR:
                    // errMsg here is always one of the two texts chosen in reLogin's failure
                    // branch.
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case LOGIN_SUCCESS:
                    // The follow-up steps run only when showUserProtocol returns false. Either
                    // way, the AutoLoginSuccess broadcast at the end of this case is still sent.
                    if (!ProtocolManager.showUserProtocol(mContext)) {
                        // The real-name check applies when mRealNameAuth is 2 and adult is 0. An
                        // unverified user gets the auth screen with pay false; a verified user
                        // goes through a heartbeat query.
                        if (LoginInfo.mRealNameAuth == 2 && UserInfo.getAdult() == 0) {
                            if (UserInfo.getVerified() == 0) {
                                NeRealNameAuthFragment neRealNameAuthFragment = new NeRealNameAuthFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("pay", false);
                                neRealNameAuthFragment.setArguments(bundle);
                                transaction.add(neRealNameAuthFragment, "NeRealNameAuthFragment");
                                transaction.commitAllowingStateLoss();
                            } else {
                                HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {
                                    @Override
                                    public void onResult(HeartBean heartBean) {
                                        Message message = mHandler.obtainMessage();
                                        // The heartbeat status becomes the 'what' of a new
                                        // message, handled by the cases below. Statuses that
                                        // isNoHandleHeartStatus reports become LOGIN_FAIL (4) and
                                        // only show the failure toast.
                                        int status = heartBean.getStatus();
                                        if (HeartbeatUtils.isNoHandleHeartStatus(heartBean.getStatus())) {
                                            // 无需处理的状态按登录失败处理
                                            status = LOGIN_FAIL;
                                        }
                                        message.what = status;
                                        mHandler.sendMessage(message);
                                    }
                                });
                            }
                        } else {

                            // Per-user flag that defaults to true. A stored false means an
                            // announcement is pending: the flag is set back to true and the
                            // announcement is shown once.
                            SharedPreferences spAnnouncement = mContext.getSharedPreferences("Announcement", Activity.MODE_PRIVATE);
                            if (!spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true)) {
                                spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                SharedPreferences spVersion = mContext.getSharedPreferences("AnnouncementVersion", Activity.MODE_PRIVATE);
                                // The stored version defaults to -1. The announcement shows when
                                // the current version differs and is not -1. For example, stored
                                // -1 with current 7 shows it; current -1 never shows it here,
                                // whatever is stored.
                                long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                LogHelper.log("spVersion++++++++++++1+++++" + LoginInfo.mAnnouncementVersion);
                                LogHelper.log("lastAnnouncementVersion++++++++++1+++++++" + lastAnnouncementVersion);
                                if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion&&LoginInfo.mAnnouncementVersion != -1) {
                                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                    announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    // mAnnouncementType chooses the rule. 1 checks the last shown
                                    // time, 2 always shows, 3 shows until the user's closeAnnount
                                    // flag is set, and any other value goes straight to
                                    // completion.
                                    switch (LoginInfo.mAnnouncementType) {
                                        default:
                                            // Completion either shows the visitor bind prompt when
                                            // LoginCommon asks for it, or sets the login flag,
                                            // passes an NPUserInfo to the login listener and shows
                                            // a toast. Cases 1 and 3 repeat this same block.
                                            if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                            } else {
                                                IUtils.setLoginFlag(true);
                                                NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                                        UserInfo.getSessionId(), UserInfo.getExtend());
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                                ToastUtils.getInstance(mContext).show();
                                            }
                                            break;
                                        case 1:
                                            SharedPreferences spTime = mContext.getSharedPreferences("AnnouncementTime", Activity.MODE_PRIVATE);
                                            // The last shown time defaults to 0 for a user with no
                                            // stored value. The announcement shows when
                                            // ToolUtils.isYesterday returns true for that time
                                            // and now.
                                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                            LogHelper.log("lastTime+++++++++++" + lastTime);
                                            LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                                            LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYesterday(lastTime, System.currentTimeMillis()));
                                            if (ToolUtils.isYesterday(lastTime, System.currentTimeMillis())) {
                                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                                announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                            } else {
                                                if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                                } else {
                                                    IUtils.setLoginFlag(true);
                                                    NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                                            UserInfo.getSessionId(), UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                                    ToastUtils.getInstance(mContext).show();
                                                }
                                            }
                                            break;
                                        case 2:
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                            break;
                                        case 3:
                                            SharedPreferences spCloseAnnouncement = mContext.getSharedPreferences("closeAnnount",
                                                    Activity.MODE_PRIVATE);
                                            // A missing closeAnnount flag defaults to false, so
                                            // the announcement shows until the flag is stored as
                                            // true.
                                            if (!spCloseAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), false)) {
                                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                                neAnnouncementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                            } else {
                                                if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                                    NeLoginPromptFragment neLoginpromptFragment = new NeLoginPromptFragment();
                                                    neLoginpromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                                } else {
                                                    IUtils.setLoginFlag(true);
                                                    NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                                                            UserInfo.getSessionId(), UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                                    ToastUtils.getInstance(mContext).show();
                                                }
                                            }
                                            break;
                                    }
                                }


                            }
                        }
                    }
                    // Sent at the end of every LOGIN_SUCCESS path, whichever screen was opened
                    // above.
                    Intent successIntent = new Intent();
                    successIntent.setAction("AutoLoginSuccess");
                    mContext.sendBroadcast(successIntent);
                    break;
                case -1:
                    // Heartbeat status -1 shows only the network-error toast.
                    Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    break;
                case HeartbeatConfig.HEART_REQ_ERROR:
                // The statuses -3, 140007 and 140008 share one handler in InCaisCommon.
                case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                case HeartbeatConfig.HEART_CODE_ADULT:
                    InCaisCommon.onHeartCodeSuccess(mContext);
                    break;
                case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME:
                    // Status 140009 adds NeUserCaisTimePeriod through the transaction begun at the
                    // top of handleMessage.
                    NeUserCaisTimePeriod neUserCaisTimePeriod = new NeUserCaisTimePeriod();
                    transaction.add(neUserCaisTimePeriod, "neUserCaisTimePeriod");
                    transaction.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_SUCCESS:
                    // Status 200 adds NeUserCaisLimitFragment through the same transaction.
                    NeUserCaisLimitFragment neUserCaisLimitFragment = new NeUserCaisLimitFragment();
                    transaction.add(neUserCaisLimitFragment, "NeUserCaisLimitFragment");
                    transaction.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_IN_CAIS:
                    // Status 140010 opens NeUserInCais only when the user is verified (1) and
                    // adult is 0. Otherwise it opens the real-name-not-complete screen.
                    if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                        NeUserInCais neUserInCais = new NeUserInCais();
                        transaction.add(neUserInCais, "NeUserInCais");
                        transaction.commitAllowingStateLoss();
                    } else {
                        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment =
                                new NeRealNameAuthNoCompleteFragment();
                        transaction.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
                        transaction.commitAllowingStateLoss();
                    }
                    break;
            }
        }

    };

    /**
     * Wraps the code and payload in a Message. With a delay of 0 it is queued on mHandler's
     * looper, so handling runs there after the current callback returns rather than inside it.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * 一键登录
     *
     * @param fm
     */
    private void performOnekeyLogin(final FragmentManager fm) {
        // When one-key login did not initialise, SMS login opens instead.
        if (!OneKeyManager.getInstance().isInitSuccess()){
            phoneSmsLogin(fm);
            return;
        }
        // While a prefetch is running, the method returns and opens no screen for this error.
        if (OneKeyManager.getInstance().isPrefetching()){
            return;
        }
        // The loading dialog is dismissed in both callbacks before the next screen opens.
        final LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                loadingDialog.dismiss();
                // Shows the one-key screen once a pre-fetched mobile number is available.
                OnekeyLoginFragment onekeyLoginFragment = OnekeyLoginFragment.newInstance(true);
                onekeyLoginFragment.showAllowingStateLoss(fm, "OnekeyLoginFragment");
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                LogHelper.e("onekey [onGetMobileNumberError] callback error msg is:" + msg);
                loadingDialog.dismiss();
             // A number-fetch error is logged and falls back to SMS login.
             phoneSmsLogin(fm);
            }
        });
    }

    /**
     * Opens NeLoginFragment by tag with fixed arguments. It is the fallback from one-key login and
     * the route for types 1 and 11 when mType is not 4.
     */
    public void phoneSmsLogin(FragmentManager fm){
        NeLoginFragment.newInstance(false, true, true, false, 1).showAllowingStateLoss(fm, "NeLoginFragment");
    }
}
