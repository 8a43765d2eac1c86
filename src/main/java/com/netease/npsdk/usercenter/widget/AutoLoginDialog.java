/*
 * Shows a non-cancelable dialog while the stored user id and session id are sent to the server as
 * an auto-login request, and routes the user to the next screen based on the outcome. A successful
 * response is parsed and written into the shared static UserInfo. Accounts are then recorded, and
 * after a heartbeat ticket check a LOGIN_SUCCESS message is posted to mHandler. mHandler dismisses
 * the dialog and chooses what follows: the privacy protocol, real-name and minor checks, the
 * announcement rules, the visitor-bind prompt, or finally the game's login listener. Errors reopen
 * the login screen for the stored login type, and heartbeat status codes are reposted to the same
 * handler. The request starts from the constructor, so it runs before show() or onCreate. The
 * switch-account button silences the pending answer and shows the login screen instead.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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

public class AutoLoginDialog extends Dialog {

    private static final int AUTO_LOGIN_TIME = 1000;

    /**
     * Message codes posted to mHandler. They share the what value space with heartbeat statuses
     * reposted from queryHeart (-1, -3, 140007 to 140010, 200), so a new code must not reuse any
     * of those numbers.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_ERROR = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int LOGIN_FAIL = 4;

    /**
     * Hosting activity, used for fragment managers, shared preferences, toasts and the success
     * broadcast.
     */
    Activity mContext;

/**
 * Reset to false at the start of every autoLogin. When true, handleMessage still dismisses the
 * dialog but returns before any routing, so a pending result can be silenced without leaving the
 * dialog on screen.
 */
boolean interruptAuto=false;
    /**
     * Back and outside touches cannot cancel the dialog. requestFeature must run before any
     * content is set, which holds because setContentView happens later in onCreate.
     */
    public AutoLoginDialog(Activity context) {
        super(context, ResourceUtils.getThemeId(context, "ne_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext=context;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
// Starts the request at construction, so the response may arrive before the dialog is shown;
// handleMessage checks isShowing before dismissing for that reason.
autoLogin();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the auto-login layout from a resource looked up by name, so the SDK does not
        // depend on a generated R class.
        View contentView = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "ne_sh_auto_login"), null);
        setContentView(contentView);
        View switchAccount = contentView.findViewById(getResourceId("switch_account"));
        switchAccount.setVisibility(View.VISIBLE);
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending answer is silenced, and the login screen is shown instead.
                interruptAuto = true;
                dismiss();
                AccountUtil.setLoginFlag(mContext, false);
                NPUserCenter.instance().startLogin();
            }
        });
    }
    /**
     * 自动登录
     */
    public void autoLogin() {
        // Builds the request body as the user id written as an unsigned 64-bit value, followed by
        // the session id as UTF-8 with a ULEB128 length prefix. For example, session "abc" becomes
        // the length byte 3 and then three bytes.
        final long userid =UserInfo.getUserId();
        final String sessionId =UserInfo.getSessionId() ;
        interruptAuto=false;
        IPW writer = new IPW();
        writer.writeU64(userid);
        writer.writeUTF8WithULEB128Length(sessionId);
        ComReq comReq = new ComReq();
        LogHelper.log("setAccount #result1="+UserInfo.getAccount());
        // Sends AUTO_LOGIN_REQ and expects a LOGIN_RESP reply; the listener receives a success
        // flag, a reader over the reply bytes and an error string.
        comReq.request(mContext, 1, true, writer,
                NPSdkProtocol.AUTO_LOGIN_REQ,  NPSdkProtocol.LOGIN_RESP, new IHttpListener() {

                    public void response(boolean result, IPR reader, String pErrorMessage) {
                        // Default text for failures. It is replaced by the server's message once a
                        // LOGIN_RESP chunk is parsed, and is also used for transport failures that
                        // are not "networkerror".
                        String msg = ResourceUtils.getString(getContext(),"toastmsg_login_fail");
                        LogHelper.log("setAccount #result2="+UserInfo.getAccount());
                        if (result) {
                            LogHelper.log("setAccount #result3="+UserInfo.getAccount());
                            // Only the LOGIN_RESP chunk parser is registered, so data.get returns
                            // that chunk or null. A null chunk or a reply that cannot be parsed is
                            // a LOGIN_ERROR with the default text.
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser parser_login_resp = new LoginRespChunkParser();
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, parser_login_resp);
                            ProtocolData data;
                            LogHelper.log("setAccount #result4="+UserInfo.getAccount());
                            try {
                                data = parser.parse(reader.byteArray());
                                LogHelper.log("setAccount #result5="+UserInfo.getAccount());
                                LoginRespChunk chunk = (LoginRespChunk) data.get(NPSdkProtocol.LOGIN_RESP);
                                LogHelper.log("setAccount #result6="+UserInfo.getAccount());
                                if (chunk != null) {
                                    msg = chunk.msg;
                                    LogHelper.log("autoLogin #result=" + chunk.result + ", #msg=" + msg);
                                    LogHelper.log("autoLogin #userId=" + chunk.userId + ", #verified=" + chunk.verified
                                            + ", #userTag= " + UserInfo.getUserTag()+ ", #hasPswd="
                                            + UserInfo.getHasPswd());
                                    LogHelper.log("setAccount #result="+UserInfo.getAccount());
                                    LogHelper.log("loginRespChunk.adult #result="+chunk.adult);
                                    // A result of 0 means the session was accepted. Any other
                                    // value is treated as a login error that carries the server's
                                    // message.
                                    if (chunk.result == 0) {
                                        // Clears both CAIS display flags in NPConst before the new
                                        // session's state is stored.
                                        NPConst.SHOW_CAIS = false;
                                        NPConst.SHOW_CAIS_15 = false;
                                        // Copies every field of the reply into the static
                                        // UserInfo. The history update, account recording, guest
                                        // token and all later handler routing read these values,
                                        // so this copy must come first.
                                        UserInfo.setSessionId(chunk.sessionId);
                                        UserInfo.setUserId(chunk.userId);
                                        UserInfo.setVerified(chunk.verified);
                                        UserInfo.setUserName(chunk.userName);
                                        UserInfo.setExpireAt(chunk.expireAt);
                                        UserInfo.setTicket(chunk.ticket);
                                        // The login time is the device clock at the moment the
                                        // reply arrives, not a server value.
                                        UserInfo.setLoginTime(System.currentTimeMillis());
                                        UserInfo.setAccount(chunk.account);
                                        UserInfo.setAvatarUrl(chunk.avatar);
                                        UserInfo.setAdult(chunk.adult);
                                        UserInfo.setUserTag(chunk.userTag);
                                        UserInfo.setHasPswd(chunk.hasPswd);
                                        // Writes the refreshed account into the history list held
                                        // by NPUserCenter, then records the current account as
                                        // logged in.
                                        AccountUtil.updateHistoryAccount(getContext(), NPUserCenter.instance().accountList);
                                        AccountUtil.recordAccount(getContext(),true);
                                        // For login type 5 (guest), stores the id and session
                                        // again, plus a token joined by a comma. For example, id
                                        // 42 with session "s9" is saved as "42,s9".
                                        if(UserInfo.getLoginType()==5){
                                            AccountUtil.recordGuestAccount(mContext,String.valueOf(UserInfo.getUserId()),UserInfo.getSessionId());
                                            GuestAccountUtils.saveGuestToken(mContext,String.valueOf(UserInfo.getUserId())+","+UserInfo.getSessionId());
                                        }
                                        // LOGIN_SUCCESS is posted only from the authTicket
                                        // callback, so routing waits for the ticket check. The
                                        // callback ignores heartBean and always reports success.
                                        HeartbeatUtils.authTicket(new HeartbeatUtils.HeartbeatCallBack() {
                                            @Override
                                            public void onResult(HeartBean heartBean) {
                                                sendMessage(LOGIN_SUCCESS,  ResourceUtils.getString(mContext,"toastmsg_user_logined"));

                                            }
                                        });

                                    } else {
                                        // A non-zero result goes to LOGIN_ERROR, which shows msg
                                        // and reopens a login screen.
                                        sendMessage(LOGIN_ERROR,msg);
                                    }
                                } else {
                                    sendMessage(LOGIN_ERROR,msg);
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                                sendMessage(LOGIN_ERROR,msg);
                            }
                        }else{
                            // Transport failure: the literal "networkerror" selects the localized
                            // network text, otherwise the generic fail text is used. Both paths
                            // use NETWORK_ERROR, which only shows a toast and does not open a
                            // login screen.
                            if (pErrorMessage != null && pErrorMessage.equals("networkerror")) {
                                sendMessage(NETWORK_ERROR,ResourceUtils.getString(getContext(),"toastmsg_network_error"));
                            } else {
                                sendMessage(NETWORK_ERROR,msg);
                            }
                        }
                    }
                });
    }
    /**
     * Resolves a resource id by name against the dialog's context.
     */
    protected int getResourceId(String pName) {
        return ResourceUtils.getResourceId(getContext(), pName);
    }

    /**
     * Consumes the first Back press (repeat count 0), so Back cannot leave the dialog while the
     * request is pending. Held-key repeats go to the default Dialog handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created during construction, so it runs on the thread that built the dialog. It receives
     * both the codes from sendMessage and the heartbeat statuses reposted by queryHeart, and every
     * message dismisses the dialog first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (isShowing()) {
                dismiss();
            }
            if(interruptAuto){
                return;
            }
            // String.valueOf turns a missing obj into the text "null", which is what
            // heartbeat-status messages carry. Only the error cases read this value.
            String msgError = String.valueOf(msg.obj);
            // A single transaction is shared by the fragment-adding cases. Fragments are added
            // without a container and committed with commitAllowingStateLoss, so a commit after
            // the activity saved its state does not throw.
            FragmentTransaction transaction = mContext.getFragmentManager().beginTransaction();
            switch (msg.what) {
                case LOGIN_SUCCESS://登录成功
                    // Uploads info and reports the login to statistics as a JSON object, for
                    // example {"userid":42}.
                    ToolUtils.upLoadInfo(mContext);
                    try {
                        JSONObject logininfo = new JSONObject();
                        logininfo.put("userid",  UserInfo.getUserId());
                        StatisticsImpl.instance.login(logininfo.toString());
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                    // When showUserProtocol returns true, the protocol screen takes over and
                    // nothing further is chosen here, though the success broadcast below is still
                    // sent.
                    if (ProtocolManager.showUserProtocol(mContext)) {//隐私协议
                    } else {
                        LogHelper.log("getAdult++++++++" + UserInfo.getAdult());

                        // With mRealNameAuth 2 and adult 0: an unverified user (verified 0) gets
                        // the real-name form with pay=false. A verified minor triggers a heartbeat
                        // query instead.
                        if(LoginInfo.mRealNameAuth==2&&UserInfo.getAdult()==0){//是否支持、是否实名认证、是否成年
                            if(UserInfo.getVerified()==0){
                                NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("pay", false);
                                realNameAuthFragment.setArguments(bundle);
                                transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                                transaction.commitAllowingStateLoss();
                            }else{

                                HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {

                                    @Override
                                    public void onResult(HeartBean heartBean) {
                                        // The heartbeat status is reposted to this same handler as
                                        // its what code, and statuses that HeartbeatUtils marks as
                                        // unhandled become LOGIN_FAIL. On re-entry the dialog is
                                        // already gone, so the isShowing check skips the
                                        // dismissal.
                                        Message msg = mHandler.obtainMessage();
                                        int status = heartBean.getStatus();
                                        if (HeartbeatUtils.isNoHandleHeartStatus(status)) {
                                            status = LOGIN_FAIL;
                                        }
                                        msg.what = status;
                                        mHandler.sendMessage(msg);
                                        LogHelper.log("queryHeart+++++++++++" + heartBean.getStatus());
                                    }

                                });
                            }
                        }else{
                            // Per-user flag keyed by the user id string, defaulting to true. A
                            // stored false forces one announcement and is reset to true at once,
                            // so it shows only on that login.
                            SharedPreferences spAnnouncement = mContext.getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                            if (!spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true)) {//不是第一次登陆，弹公告
                                spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                            } else {
                                //判断版本号----弹窗
                                SharedPreferences spVersion = mContext.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                                // Per-user last seen version, defaulting to -1. The announcement
                                // shows when the server's version differs from the stored one and
                                // is not -1. For example, server 5 against stored -1 shows it,
                                // while server -1 never triggers this branch.
                                long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
                                LogHelper.log("spVersion++++++++2+++++++++" + LoginInfo.mAnnouncementVersion);
                                LogHelper.log("lastAnnouncementVersion++++++++2+++++++++" + lastAnnouncementVersion);
                                if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                                    NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                    announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    //不是新的版本----判断展示方式：
                                    switch (LoginInfo.mAnnouncementType) {
                                        // Type 1 reads the per-user last display time (default 0)
                                        // and shows the announcement when ToolUtils.isYesterday
                                        // reports true for that time and now. Otherwise it goes on
                                        // to the bind prompt or completes login.
                                        case 1: {//每天展示一次，进行判断
                                            SharedPreferences spTime = mContext.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                            long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                            LogHelper.log("lastTime+++++++++++" + lastTime);
                                            LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                                            LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYesterday(lastTime, System.currentTimeMillis()));
                                            if (ToolUtils.isYesterday(lastTime, System.currentTimeMillis())) {
                                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                                announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                            } else {//弹窗绑定游客账户，新手礼包（是否展示过引导绑定），没有则跳过 走统一登录
                                                // This three-way ending repeats in types 1 and 3 and
                                                // in the default case: show the visitor-bind prompt
                                                // if isPopVisitorBindTip says so; otherwise set the
                                                // login flag, pass a fresh NPUserInfo built from
                                                // UserInfo to the game's login listener, and show
                                                // the toast.
                                                if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                                } else {
                                                    IUtils.setLoginFlag(true);
                                                    final NPUserInfo userinfo2 = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo2);
                                                    ToastUtils.getInstance(mContext).show();
                                                }
                                            }
                                            break;
                                        }
                                        // Type 2 shows the announcement on every successful auto
                                        // login, with no stored state checked.
                                        case 2: {//每次点登录都弹出来
                                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                            announcementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                            break;
                                        }
                                        case 3: {
                                            // Type 3 shows the announcement until the per-user
                                            // "closeAnnount" flag is true (default false), then
                                            // falls through to the bind prompt or login
                                            // completion.
                                            SharedPreferences spCloseAnnouncement = mContext.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                            if (!spCloseAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), false)) {
                                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                                neAnnouncementFragment.show(mContext.getFragmentManager(), "NeAnnouncementFragment");
                                            } else {
                                                //弹窗绑定游客账户，新手礼包（是否展示过引导绑定），没有则跳过 走统一登录
                                                if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                                } else {
                                                    IUtils.setLoginFlag(true);
                                                    final NPUserInfo userinfo2 = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo2);
                                                    ToastUtils.getInstance(mContext).show();
                                                }
                                            }
                                            break;
                                        }
                                        // Any other announcement type skips the announcement
                                        // entirely.
                                        default: {
                                            //弹窗绑定游客账户，新手礼包（是否展示过引导绑定），没有则跳过 走统一登录
                                            if (LoginCommon.isPopVisitorBindTip(mContext)) {
                                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                loginPromptFragment.show(mContext.getFragmentManager(), "NeLoginPromptFragment");
                                            } else {
                                                IUtils.setLoginFlag(true);
                                                final NPUserInfo userinfo2 = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo2);
                                                ToastUtils.getInstance(mContext).show();
                                            }

                                        }
                                    }
                                }

                            }
                        }

                    }
                    // Broadcast for every LOGIN_SUCCESS, whichever screen was chosen above,
                    // including the protocol and real-name paths.
                    Intent successIntent = new Intent();
                    successIntent.setAction("AutoLoginSuccess");
                    mContext.sendBroadcast(successIntent);


                    break;
                case LOGIN_ERROR://登录错误  失败 自动登录失败返回登录页面
                    // An empty server message falls back to the generic fail text. Checking for
                    // the tag before adding keeps SecondLoginFragment from being added twice when
                    // errors repeat.
                    if (msgError.isEmpty()) msgError = ResourceUtils.getString(getContext(),"toastmsg_login_fail");
                    Toast.makeText(mContext, msgError, Toast.LENGTH_LONG).show();
                    Activity activity=mContext;
                    if(activity.getFragmentManager().findFragmentByTag("SecondLoginFragment") == null){
                        SecondLoginFragment secondLoginPhoneFragment = new SecondLoginFragment();
                        FragmentTransaction transaction_phone = activity.getFragmentManager().beginTransaction();
                        transaction_phone.add(secondLoginPhoneFragment, "SecondLoginFragment");
                        transaction_phone.commitAllowingStateLoss();
                    }
                    FragmentTransaction transaction_boltrend = mContext.getFragmentManager().beginTransaction();
                    FragmentManager fm=mContext.getFragmentManager();
                    // Reopens the login screen that matches the stored login type. Types 1 and 11
                    // use one-key login when LoginInfo.mType is 4, else SMS. Type 2 opens the
                    // phone-password screen prefilled with the account. Type 3 opens the boltrend
                    // screen when mType is 3, else email login with oType 1. Other types open
                    // nothing extra.
                    switch (UserInfo.getLoginType()){
                        case 1:
                            if(LoginInfo.mType==4){
                                performOnekeyLogin(fm,UserInfo.getAccount());
                            }else{
                                phoneSmsLogin(fm,UserInfo.getAccount());
                            }
                            break;
                        case 2:
                            NePhonePassWordFragment.newInstance(true,UserInfo.getAccount()).showAllowingStateLoss(fm, "NePhonePassWordFragment");
                            break;
                        case 3:
                            if(LoginInfo.mType==3){
                                NeBoltrendLoginFragment boltrendLoginFragment=new NeBoltrendLoginFragment();
                                Bundle bundle_boltrend = new Bundle();
                                bundle_boltrend.putBoolean("isshow",true);
                                bundle_boltrend.putBoolean("issecond",false);

                                LogHelper.log("+++++++++++");
                                boltrendLoginFragment.setArguments(bundle_boltrend);
                                transaction_boltrend.add(boltrendLoginFragment, "NeBoltrendLoginFragment");
                                transaction_boltrend.commitAllowingStateLoss();
                                break;
                            }else{
                                NeEmailLoginFragment emailLoginFragment=new NeEmailLoginFragment();
                                Bundle bundleemail=new Bundle();
                                bundleemail.putInt("oType",1);
                                emailLoginFragment.setArguments(bundleemail);
                                transaction_boltrend.add(emailLoginFragment, "NeEmailLoginFragment");
                                transaction_boltrend.commitAllowingStateLoss();
                            }
                            break;
                        case 11:
                            if(LoginInfo.mType==4){
                                performOnekeyLogin(fm,UserInfo.getAccount());
                            }else{
                                phoneSmsLogin(fm,UserInfo.getAccount());
                            }
                            break;
                        default:
                            break;
                    }
                    // Stored account, token and both login flags are cleared only after the
                    // switch, which has already read UserInfo.getAccount for prefilling.
                    AccountUtil.setAccount(mContext, "");
                    AccountUtil.setLoginToken(mContext, "");
                    AccountUtil.setLoginFlag(mContext,false);
                    IUtils.setLoginFlag(false);
              break;
                // Shows the text chosen in the network-failure branch; no login screen is opened
                // here.
                case NETWORK_ERROR://网络错误
                    Toast.makeText(mContext, msgError, Toast.LENGTH_LONG).show();
                    break;
                // Heartbeat status -1 gets the short network-error toast.
                case -1:
                    Toast.makeText(mContext, ResourceUtils.getString(mContext,"toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    break;
                // These heartbeat statuses all complete through InCaisCommon.onHeartCodeSuccess.
                case HeartbeatConfig.HEART_REQ_ERROR:
                case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                case HeartbeatConfig.HEART_CODE_ADULT:
                    InCaisCommon.onHeartCodeSuccess(mContext);
                    break;
                // Status 140009 adds the time-period restriction fragment.
                case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME: {
                    NeUserCaisTimePeriod neUserCaisTimePeriod = new NeUserCaisTimePeriod();
                    transaction.add(neUserCaisTimePeriod, "neUserCaisTimePeriod");
                    transaction.commitAllowingStateLoss();
                    break;
                }
                case HeartbeatConfig.HEART_CODE_IN_CAIS:
                    // Status 140010 shows the in-CAIS screen for a verified minor (verified 1,
                    // adult 0), and the incomplete real-name screen for anyone else.
                    if (UserInfo.getVerified() == 1 &&UserInfo.getAdult()== 0) {//已实名未成年
                        NeUserInCais neUserInCais = new NeUserInCais();
                        transaction.add(neUserInCais, "NeUserInCais");
                        transaction.commitAllowingStateLoss();
                    } else {
                        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
                        transaction.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
                        transaction.commitAllowingStateLoss();
                    }
                  break;
                case HeartbeatConfig.HEART_CODE_SUCCESS:
                    // Status 200 adds the limit warning fragment.
                    NeUserCaisLimitFragment caisLimitWarning = new NeUserCaisLimitFragment();
                    transaction.add(caisLimitWarning, "NeUserCaisLimitFragment");
                    transaction.commitAllowingStateLoss();
                    break;
                case LOGIN_FAIL:
                    // Reached only through the queryHeart remapping of statuses that
                    // HeartbeatUtils marks as unhandled.
                    Toast.makeText(mContext, ResourceUtils.getString(mContext,"toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
                // Unknown codes do nothing beyond the dismissal at the top.
                default:
                    break;
            }
        }
    };

    /**
     * Posts with zero delay, so handling runs later on the handler's thread instead of inline
     * inside the network or heartbeat callback. The first argument is simply the what code.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj=obj;
        mHandler.sendMessageDelayed(msg, 0);
    }
    /**
     * Falls back to SMS login when one-key initialization failed. It returns without showing
     * anything if a prefetch is already running, so only one prefetch and loading dialog exist at
     * a time.
     */
    private void performOnekeyLogin(FragmentManager fm, String account) {
        //初始化失败 用验证码登录
        if (!OneKeyManager.getInstance().isInitSuccess()) {
            phoneSmsLogin(fm, account);
            return;
        }
        //正在预取号则不再发起
        if (OneKeyManager.getInstance().isPrefetching()) {
            return;
        }

        // The loading dialog covers the number prefetch and is dismissed in both callbacks before
        // the next screen opens.
        LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                loadingDialog.dismiss();
                // A successful prefetch opens the one-key screen with true as its only argument.
                OnekeyLoginFragment onekeyLoginFragment = OnekeyLoginFragment.newInstance(true);
                onekeyLoginFragment.showAllowingStateLoss(fm, "OnekeyLoginFragment");
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                // A prefetch error is logged and falls back to SMS login with the same fragment
                // manager.
                LogHelper.e("onekey [onGetMobileNumberError] callback error msg is:" + msg);
                loadingDialog.dismiss();
                phoneSmsLogin(fm, account);
            }
        });
    }
    /**
     *  手机验证码登录
     * @param fm
     * @param account
     */
    public void phoneSmsLogin(FragmentManager fm,String account){
        // Shows the SMS login fragment with fixed construction flags under the tag
        // "NeLoginFragment", using showAllowingStateLoss so it can open after state is saved.
        NeLoginFragment phoneLoginFragment = NeLoginFragment.newInstance(false,true,true,false,1);
        phoneLoginFragment.showAllowingStateLoss(fm, "NeLoginFragment");
    }
}
