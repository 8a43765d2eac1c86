/*
 * Provides a base dialog fragment for login screens, plus the guest quick-login flow that runs
 * after them. Each instance listens for an app-scoped exit broadcast, so close() on any instance
 * dismisses every registered one. Clicks go through a per-view-id debounce before reaching
 * onNoDoubleClick. quickLogin sends a request, fills the static UserInfo on success and posts a
 * result code to mHandler. handleMessage turns each code into the next dialog, a toast or a login
 * listener call. Heartbeat status codes are posted back into the same handler, so server statuses
 * and local LOGIN_* codes share one switch.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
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
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.protocol.NeLoginPromptFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthFragment;
import com.netease.npsdk.sh.protocol.NeRealNameAuthNoCompleteFragment;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.lang.reflect.Field;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses override isFullscreenDialog and onNoDoubleClick and return their own view from
 * onCreateView. The screen fields and metrics are filled in onAttachToContext, so they are zero or
 * null until the fragment is attached.
 */
public class BaseFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Raw pixel size and density of the default display, copied from metrics when the fragment
     * attaches.
     */
    public int screenHeight;
    public int screenWidth;
    public float scale_pixel;
    /**
     * Display metrics of the attached activity; dip2pixel and sp2pixel read it, so both need the
     * fragment to be attached first.
     */
    private DisplayMetrics metrics;

    protected final int MIN_CLICK_DELAY_TIME = 500;
    protected long lastClickTime = 0;
    /**
     * Each instance registers this receiver in onCreateView for the action that close() sends, so
     * one close() call dismisses every open instance in the process, the caller included.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action carries the middle app id, so only broadcasts built with the same id
            // match; dismissAllowingStateLoss avoids an IllegalStateException if state was already
            // saved.
            if (action.equals("ExitFragment_" + IUtils.getMiddleAppid())) {
                dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Works like show(), but commits with commitAllowingStateLoss, so it can run after the
     * activity saved its state without throwing IllegalStateException.
     */
    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // Sets the private flags that show() would set (not dismissed, shown by this fragment)
            // so a later dismiss behaves as after show(); if reflection fails, the trace is
            // printed and the commit still goes ahead.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment is added with no container; a DialogFragment puts its view in its own
        // dialog window.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Registers the exit receiver and sets up the dialog window. The dialog only closes through
     * code or the exit broadcast, because touches outside and the back key are both turned off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh filter is built on each call; onDestroy unregisters the receiver once. It is
        // registered on the application, so a retained instance that gets a new activity leaves
        // no registration behind on the old one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitFragment_" + IUtils.getMiddleAppid());          // 只有持有相同的action的接受者才能接收此广播

        if (getActivity() != null)
            getActivity().getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
        // A BitmapDrawable with no bitmap gives the window a transparent background, so only the
        // subclass layout shows.
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The window feature is requested here because DialogFragment sets the dialog content
        // after onCreateView, and window features must be requested before content is set.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        // A retained instance survives activity recreation, so its fields, mHandler and the
        // records map keep their state across configuration changes.
        setRetainInstance(true);
        // The base class returns no view of its own; subclasses inflate their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The window layout is set after super.onActivityCreated, which is where DialogFragment
     * attaches the content view to the dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check covers fragments used without a dialog; fullscreen mode fills the screen
        // and hides the status bar.
        if (isFullscreenDialog() && getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hook for subclasses: return true to get a match-parent, fullscreen dialog window.
     */
    protected boolean isFullscreenDialog() {
        return false;
    }

    /**
     * From API 23 the framework calls this overload, and its super call also reaches
     * onAttach(Activity).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host supplies a window manager and window, so other contexts skip the
        // metrics setup.
        if (context instanceof Activity) {
            onAttachToContext((Activity) context);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The version check below makes onAttachToContext run exactly once: here before API 23,
        // where only this overload is called, and in onAttach(Context) from API 23, where both
        // overloads run.
        super.onAttach(activity);

        // Nasty check for SDK < 23 (prior to Android M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Refreshes metrics from the default display and stores the screen size and density. It also
     * sets the host window to pan rather than resize when the soft keyboard opens.
     */
    protected void onAttachToContext(Activity context) {
        metrics = context.getResources().getDisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        scale_pixel = metrics.density;
    }

    /**
     * Tears down in reverse of setup: unregisters the exit receiver, then drops queued handler
     * messages so handleMessage cannot open dialogs for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            LogHelper.log("destroy+++++++++");
            getActivity().getApplicationContext().unregisterReceiver(broadcastReceiver);
        }
        // A null argument removes every pending callback and message on this handler, including
        // heartbeat results not yet handled.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Closes by broadcast rather than a direct dismiss, so each instance registered with the same
     * action id dismisses itself; nothing is sent when the fragment is detached.
     */
    public void close() {
        Intent intent = new Intent();
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());              // 发送特定频道的广播
        if (getActivity() != null)
            getActivity().sendBroadcast(intent);
    }

    /**
     * After the view is destroyed, the private child fragment manager field is cleared by
     * reflection.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Reflection failures are rethrown unchecked, so a platform without this field fails
            // at once here.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rounds density times dp. Example: density 2.0 and 12.5 dp give 25 px; at density 1.5, 7 dp
     * gives 10.5, which rounds to 11.
     */
    public int dip2pixel(float value) {
        return Math.round(metrics.density * value);
    }

    /**
     * Adds 0.5 and then truncates, which rounds half up for positive values. Example:
     * scaledDensity 2.75 and 14 sp give 38.5 + 0.5 = 39 px.
     */
    public int sp2pixel(float value) {
        float scaledDensity = metrics.scaledDensity;
        return (int) (value * scaledDensity + 0.5f);
    }


    /**
     * Every click this fragment receives passes the debounce first; subclasses handle clicks in
     * onNoDoubleClick, not here.
     */
    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick(v.getId())) {
            onNoDoubleClick(v);
        }
    }

    /**
     * 快速点击，一个View(id标识) 600毫秒内只能点击一次.
     * 进入数字太多快速点击，容器超过256清理一次。
     *
     * @param vid view的id
     */
    private Map<String, Long> records = new HashMap<>(4);

    /**
     * Stores the current time for the id on every call, accepted or not, so taps that each follow
     * the last by under 600 ms all keep being rejected. Example: taps at 10000, 10300, 10700 and
     * 11400 ms give false, true, true, false.
     */
    public boolean isFastDoubleClick(int vid) {
        // The check runs before inserting, so the map is emptied once it holds 257 ids, and the
        // next tap on any view counts as a first tap.
        if (records.size() > 256) {              // 进入数字太多快速点击，做限制，清理记录。
            records.clear();
        }
        String id = vid + "";                    // view对应的id
        Long lastClickTime = records.get(id);    // 取出view的上次点击时间
        long current = SystemClock.elapsedRealtime();    // 获取系统当前时间
        records.put(id, current);                //  对应的时间存进去
        if (lastClickTime == null)               // 第一次获取
            lastClickTime = 0L;
        long timeDuration = current - lastClickTime;
        // A first tap compares against zero, so the gap is the whole elapsed uptime and the tap
        // passes.
        return timeDuration > 0 && timeDuration < 600;
    }

    /**
     * Empty default; subclasses override it to act on clicks that pass the debounce.
     */
    public void onNoDoubleClick(View v) {
    }


    /**
     * Local result codes share the msg.what space with the raw heartbeat statuses handled in the
     * switch below.
     */
    private static final int LOGIN_SUCCESS = 0x01;
    private static final int LOGIN_ERROR = 0x02;
    private static final int NETWORK_ERROR = 0x03;
    private static final int QUICK_REG_SUCCESS = 0x04;
    private static final int QUICK_REG_ERROR = 0x05;
    private static final int LOGIN_FAIL = 0x06;

    /**
     * The handler binds to the looper of the thread that creates the fragment, so the fragment
     * transactions and toasts in handleMessage run on that thread whatever thread the network
     * callbacks use.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after detachment are ignored, since every branch needs the
            // activity.
            if (getActivity() == null) {
                return;
            }
            // One transaction per message, committed only by the branches that add a fragment.
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

            switch (msg.what) {
                // Runs only when ProtocolManager shows no user protocol dialog; when it does show
                // one, nothing else happens here.
                case LOGIN_SUCCESS:
                    // 协议框处理
                    if (getActivity() != null &&
                            !ProtocolManager.showUserProtocol(getActivity())) {

                        // When mRealNameAuth is 2 and the user is not adult, real-name checks run
                        // before the announcement logic.
                        if (LoginInfo.mRealNameAuth == 2 && UserInfo.getAdult() == 0) {
                            // An unverified user gets the real-name dialog with "pay" set to
                            // false.
                            if (UserInfo.getVerified() == 0) {
                                NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("pay", false);
                                realNameAuthFragment.setArguments(bundle);
                                ft.add(realNameAuthFragment, "NeRealNameAuthFragment");
                                ft.commitAllowingStateLoss();
                            } else {
                                // A verified minor gets a heartbeat query, and its status is
                                // posted back into this handler and routed by the cases below.
                                HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {
                                    @Override
                                    public void onResult(HeartBean bean) {
                                        Message message = mHandler.obtainMessage();
                                        int status = bean.getStatus();
                                        // Statuses that isNoHandleHeartStatus reports become
                                        // LOGIN_FAIL; any other status is used as msg.what as it
                                        // stands, for example 140009 opens the time-period dialog.
                                        message.what =
                                                HeartbeatUtils.isNoHandleHeartStatus(status) ? LOGIN_FAIL
                                                        : status;
                                        mHandler.sendMessage(message);
                                    }
                                });

                            }
                        } else {

                            // Per-user flag, keyed by user id as a string, with a default of true;
                            // a stored false means the announcement is owed once.
                            SharedPreferences spAnnouncement = getActivity().getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                            // The flag is set back to true before showing, so the forced
                            // announcement appears once until the flag is cleared again.
                            if (!spAnnouncement.getBoolean("" + UserInfo.getUserId(), true)) {
                                spAnnouncement.edit().putBoolean(UserInfo.getUserId() + "", true).apply();

                                NeAnnouncementFragment anncFragment = new NeAnnouncementFragment();
                                anncFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");

                            } else {
                                SharedPreferences announcementVersion = getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                                long serverversion = LoginInfo.mAnnouncementVersion;
                                // Local version defaults to -1. Example: server 5 and no stored
                                // value (-1) show the announcement; server -1 never triggers this
                                // branch.
                                long localversion = announcementVersion.getLong("" + UserInfo.getUserId(), -1);
                                if (serverversion != localversion && serverversion != -1) {//有公告更新显示公告
                                    NeAnnouncementFragment anncFragment = new NeAnnouncementFragment();
                                    anncFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    // With no version change, mAnnouncementType picks the rule;
                                    // every path that shows no announcement ends in the visitor
                                    // bind tip or in finishing the login.
                                    switch (LoginInfo.mAnnouncementType) {
                                        case 1://每天提示一次
                                            SharedPreferences spf = getActivity().getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                            long lasttime = spf.getLong("" + UserInfo.getUserId(), 0);
                                            long currenttime = System.currentTimeMillis();
                                            // The stored time is written only when the
                                            // announcement is shown, so it rolls forward once per
                                            // qualifying day; a first login compares against 0.
                                            if (ToolUtils.isYesterday(lasttime, currenttime)) {
                                                spf.edit().putLong("" + UserInfo.getUserId(), System.currentTimeMillis()).apply();
                                                //弹出公告
                                                NeAnnouncementFragment anncFragment = new NeAnnouncementFragment();
                                                anncFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            } else { //显示游客账号转正提示
                                                // The bind tip takes the place of the success
                                                // callback; this block never calls loginSuccess when
                                                // the tip is shown.
                                                if(LoginCommon.isPopVisitorBindTip(getActivity())) {
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(getFragmentManager(), "NeLoginPromptFragment");
                                                }else {
                                                    // Finishing a login sets the login flag, passes the
                                                    // UserInfo fields to the registered listener, shows
                                                    // the toast and closes the login dialogs.
                                                    IUtils.setLoginFlag(true);
                                                    NPUserInfo npUserInfo =
                                                            new NPUserInfo(UserInfo.getUserId(),
                                                                    UserInfo
                                                                            .getUserName(),
                                                                    UserInfo.getSessionId(),
                                                                    UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(npUserInfo);
                                                    ToastUtils.getInstance(getActivity()).show();
                                                    close();
                                                }

                                            }
                                            break;
                                        case 2://每次显示
                                            // Type 2 shows the announcement on every login, with
                                            // no stored state.
                                            NeAnnouncementFragment anncFragment = new NeAnnouncementFragment();
                                            anncFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            break;
                                        case 3://未关闭公告时显示
                                            SharedPreferences spCloseAnnouncement = getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                            // Type 3 shows it until the per-user "closeAnnount"
                                            // flag is true; the flag defaults to false, so a new
                                            // user sees it.
                                            if (!spCloseAnnouncement.getBoolean(UserInfo.getUserId() + "", false)) {//未关闭，显示
                                                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                                                announcementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                            } else {//显示游客账号转正提示
                                                if(LoginCommon.isPopVisitorBindTip(getActivity())) {
                                                    NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                    loginPromptFragment.show(getFragmentManager(), "NeLoginPromptFragment");
                                                }else {
                                                    IUtils.setLoginFlag(true);
                                                    NPUserInfo npUserInfo =
                                                            new NPUserInfo(UserInfo.getUserId(),
                                                                    UserInfo
                                                                            .getUserName(),
                                                                    UserInfo.getSessionId(),
                                                                    UserInfo.getExtend());
                                                    NPUserCenter.instance().getLoginListener().loginSuccess(npUserInfo);
                                                    ToastUtils.getInstance(getActivity()).show();
                                                    close();
                                                }
                                            }
                                            break;
                                        default://不显示
                                            // Any other type skips the announcement and goes
                                            // straight to the bind tip or to finishing the login.
                                            if(LoginCommon.isPopVisitorBindTip(getActivity())) {
                                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                                loginPromptFragment.show(getFragmentManager(), "NeLoginPromptFragment");
                                            }else {
                                                IUtils.setLoginFlag(true);
                                                NPUserInfo npUserInfo =
                                                        new NPUserInfo(UserInfo.getUserId(),
                                                                UserInfo
                                                                        .getUserName(),
                                                                UserInfo.getSessionId(),
                                                                UserInfo.getExtend());
                                                NPUserCenter.instance().getLoginListener().loginSuccess(npUserInfo);
                                                ToastUtils.getInstance(getActivity()).show();
                                                close();
                                            }
                                            break;
                                    }
                                }

                            }

                        }
                    }
                    break;
                // These three heartbeat statuses share one handler in InCaisCommon.
                case HeartbeatConfig.HEART_CODE_ADULT:
                case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                case HeartbeatConfig.HEART_REQ_ERROR:
                    //进行防沉迷
                    InCaisCommon.onHeartCodeSuccess(getActivity());
                    break;
                case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME://时间段限制
                    NeUserCaisTimePeriod timePeriodFragment = new NeUserCaisTimePeriod();
                    ft.add(timePeriodFragment, "neUserCaisTimePeriod");
                    ft.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_IN_CAIS://按实名认证状态处理
                    // Status 140010 splits on user state: a verified non-adult gets NeUserInCais,
                    // and any other user gets the real-name-incomplete dialog.
                    if (UserInfo.getVerified() == 1 && UserInfo.getAdult() == 0) {
                        NeUserInCais neUserInCais = new NeUserInCais();
                        ft.add(neUserInCais, "NeUserInCais");
                        ft.commitAllowingStateLoss();
                    } else {
                        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
                        ft.add(realNameAuthNoCompleteFragment, "NeRealNameAuthNoCompleteFragment");
                        ft.commitAllowingStateLoss();
                    }
                    break;
                // Heartbeat status 200 opens NeUserCaisLimitFragment.
                case HeartbeatConfig.HEART_CODE_SUCCESS://防沉迷
                    NeUserCaisLimitFragment fragment = new NeUserCaisLimitFragment();
                    ft.add(fragment, "NeUserCaisLimitFragment");
                    ft.commitAllowingStateLoss();
                    break;
                // Reached when isNoHandleHeartStatus reports the heartbeat status.
                case LOGIN_FAIL://登录失败
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(),
                            "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_ERROR:
                case QUICK_REG_ERROR:
                    String loginErrorReason;
                    // msg.obj carries the server message posted by sendMessage.
                    loginErrorReason = String.valueOf(msg.obj);

                    if (loginErrorReason == null || loginErrorReason.isEmpty()) {
                        loginErrorReason = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                    }
                    NPUserCenter.instance().getLoginListener().loginFail(loginErrorReason);
                    // After reporting failure, the stored guest password is passed to onLogin as
                    // the session, with an empty first argument and type 5.
                    String session = AccountUtil.getGuestPwd(getActivity());
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", session, 5);
                    break;
                // Both network-failure paths in quickLogin post this code, and the toast text
                // comes from resources, not msg.obj.
                case NETWORK_ERROR:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 快速登录
     */
    public void onQuickLogin() {
        // The visitor flag is used up here: it is reset before the failure is reported, so the
        // next call takes the stored-account path.
        if (NPConst.IS_CCF_VISITOR) {
            NPConst.IS_CCF_VISITOR = false;
            NPSDKHelper.loginListener.loginFail("ccf_visitor");
            close();
        } else {
            // AccountUtil credentials take priority over the saved token; the account must parse
            // as a long, or Long.parseLong throws.
            String account = AccountUtil.getGuestAccount(getActivity());
            String pwd = AccountUtil.getGuestPwd(getActivity());
            if (!account.equals("") && !pwd.equals("")) {

                quickLogin(Long.parseLong(account), pwd);
            } else {
                //如果帐号信息是空的则去读手动保存的游客信息
                String guestToken = GuestAccountUtils.readGuestToken(getActivity());
                // With no saved token either, onLogin is called with empty credentials and type 5.
                if (TextUtils.isEmpty(guestToken)) {
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", 5);
                } else {
                    // The token is "userId,sessionId" as quickLogin saves it. Example: "12345,abc"
                    // gives userid "12345" and password "abc"; a limit of -1 keeps a trailing
                    // empty part, so "12345," reaches the empty check.
                    String userid = guestToken.split(",", -1)[0];
                    String password = guestToken.split(",", -1)[1];
                    if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(password)) {
                        quickLogin(Long.parseLong(userid), password);
                    } else {
                        BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", 5);
                    }
                }
            }
        }

    }

    /**
     * 快速登录方法
     *
     * @param userId
     * @param sessionId
     */
    public void quickLogin(long userId, String sessionId) {
        // The request body is the user id as an unsigned 64-bit value, then the session id as
        // UTF-8 with a ULEB128 length prefix; the server reads these fields in that order.
        IPW writer = new IPW();
        writer.writeU64(userId);
        writer.writeUTF8WithULEB128Length(sessionId);
        ComReq comReq = new ComReq();
        // Each outcome reaches mHandler through sendMessage, so the UI work happens in
        // handleMessage, not in this callback.
        comReq.request(getActivity(), 1, true, writer, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean isSuccess, IPR reader, String info) {
                // Default failure text, replaced by the server message when a login response chunk
                // is parsed.
                String msg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                if (isSuccess) {
                    ProtocolParser parser = new ProtocolParser();
                    LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                    parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                    try {
                        // Only LOGIN_RESP has a registered chunk parser, so it is the only chunk
                        // read from the response bytes.
                        ProtocolData protocolData = parser.parse(reader.byteArray());
                        LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                        if (loginRespChunk != null) {
                            msg = loginRespChunk.msg;
                            LogHelper.log("quickLogin" + " #result=" + loginRespChunk.result + ", #msg=" + msg);
                            LogHelper.log("quickLogin" + " #userId=" + loginRespChunk.userId + ", #verified=" + loginRespChunk.verified);

                            // A result of 0 means success; any other result posts LOGIN_ERROR with
                            // the server message.
                            if (loginRespChunk.result == 0) {
                                NPConst.SHOW_CAIS = false;                      // 消除防沉迷
                                NPConst.SHOW_CAIS_15 = false;
                                // The login type is set to 5 just before the check below, so on
                                // this path the guest records are always written.
                                UserInfo.setLoginType(5);
                                UserInfo.setSessionId(loginRespChunk.sessionId);
                                UserInfo.setUserId(loginRespChunk.userId);
                                UserInfo.setVerified(loginRespChunk.verified);
                                UserInfo.setUserName(loginRespChunk.userName);
                                UserInfo.setExpireAt(loginRespChunk.expireAt);
                                UserInfo.setTicket(loginRespChunk.ticket);
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setAccount(loginRespChunk.account);
                                UserInfo.setAvatarUrl(loginRespChunk.avatar);
                                UserInfo.setAdult(loginRespChunk.adult);
                                UserInfo.setUserTag(loginRespChunk.userTag);
                                UserInfo.setHasPswd(loginRespChunk.hasPswd);

                                // UserInfo must be filled before these calls, since they run after
                                // it is populated and the guest records below read it back.
                                AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                AccountUtil.recordAccount(getActivity(), true);
                                if (UserInfo.getLoginType() == 5) {
                                    //记录游客账号
                                    AccountUtil.recordGuestAccount(getActivity(), String
                                            .valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                                    // Saves "userId,sessionId", the format onQuickLogin splits on
                                    // a comma when AccountUtil has no guest credentials.
                                    GuestAccountUtils.saveGuestToken(getActivity(), String
                                            .valueOf(UserInfo.getUserId()) + "," + UserInfo
                                            .getSessionId());

                                }

                                // LOGIN_SUCCESS is posted only after the ticket check calls back,
                                // whatever bean it returns.
                                HeartbeatUtils.authTicket(new HeartbeatUtils.HeartbeatCallBack() {
                                    @Override
                                    public void onResult(HeartBean bean) {
                                        sendMessage(
                                                LOGIN_SUCCESS,
                                                ResourceUtils.getString(getActivity(),
                                                        "toastmsg_user_logined"));

                                    }
                                });
                            } else {
                                sendMessage(LOGIN_ERROR, msg);
                            }
                        } else {
                            sendMessage(LOGIN_ERROR, msg);
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        sendMessage(LOGIN_ERROR, msg);
                    }
                } else {
                    // Both branches post NETWORK_ERROR; only the text placed in msg.obj differs.
                    if (info != null && info.equals("networkerror")) {
                        sendMessage(NETWORK_ERROR, ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                    } else {
                        sendMessage(NETWORK_ERROR, msg);
                    }
                }
            }
        });
    }

    /**
     * Wraps a code and text in a Message for mHandler; handleMessage reads msg.obj only for
     * LOGIN_ERROR and QUICK_REG_ERROR.
     */
    private void sendMessage(int what, String msg) {
        Message message = new Message();
        message.what = what;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    /**
     * True only while the fragment is added to an activity and not detached.
     */
    public boolean isActive() {
        return isAdded() && !isDetached();
    }

}
