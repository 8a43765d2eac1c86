/*
 * Shows a post-login dialog that the back key and outside touches cannot dismiss, and routes the
 * user onward when they press either the agree button or the close area. A click first checks the
 * static flags in HeartbeatConfig for a pay context or a repeat-click context. Otherwise it runs
 * the login continuation: real-name and age checks, then per-user announcement preferences, then
 * the bind prompt or the login-success callback. The heartbeat query answers on a callback, and
 * mHandler relays the result, mapping the returned status to a follow-up dialog or toast. Static
 * state in UserInfo, LoginInfo and HeartbeatConfig is read on every click, so it must be filled
 * before the dialog is used.
 */
package com.netease.npsdk.sh.protocol;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.HeartbeatManager;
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
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeHaveRealNameAuthFragment extends BaseFragment {

    /**
     * Sentinel status sent to mHandler when HeartbeatUtils.isNoHandleHeartStatus flags a heartbeat
     * code, so the user sees the login-failure toast instead of getting no reaction.
     */
    private static final int LOGIN_FAIL = -200;

    private Button btnOk;
    private RelativeLayout imClose;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the heartbeat callback posts here so that fragment transactions happen on that
     * thread. A status with no case is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A transaction is begun for every message, but only the cases that add a fragment
            // commit it. getActivity() is dereferenced before the switch, so the fragment must
            // still be attached, even for the toast-only codes.
            final FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            switch (msg.what) {
                // These three statuses share one success path.
                case HeartbeatConfig.HEART_REQ_ERROR:
                case HeartbeatConfig.HEART_CODE_IGNORE_CAIS:
                case HeartbeatConfig.HEART_CODE_ADULT:
                    InCaisCommon.onHeartCodeSuccess(getActivity());
                    break;
                case HeartbeatConfig.HEART_CODE_SUCCESS:
                    //账号被限制的提示
                    NeUserCaisLimitFragment neUserCaisLimitFragment = new NeUserCaisLimitFragment();
                    transaction.add(neUserCaisLimitFragment, "NeUserCaisLimitFragment");
                    transaction.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_NOT_ALLOWED_LOGIN_IN_TIME:
                    //未成年非法时间段提示
                    NeUserCaisTimePeriod neUserCaisTimePeriod = new NeUserCaisTimePeriod();
                    transaction.add(neUserCaisTimePeriod, "neUserCaisTimePeriod");
                    transaction.commitAllowingStateLoss();
                    break;
                case HeartbeatConfig.HEART_CODE_IN_CAIS:
                    //未成年可以登录的提示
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
                case -1:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_FAIL:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_have_real_name_auth"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Consumes the back key so the dialog cannot be dismissed that way; every other key is
        // passed on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    /**
     * Both the agree button and the close area register the fragment itself as their listener, so
     * both lead to the same handling.
     */
    private void initView(View view) {
        btnOk = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_agree"));
        imClose = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(),"close"));
        btnOk.setOnClickListener(this);
        imClose.setOnClickListener(this);
    }

    /**
     * Sends an implicit broadcast whose action comes from IUtils.transName; nothing is sent if the
     * fragment is detached.
     */
    private void sendReqPayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(IUtils.transName("Pay"));
        if (getActivity()!=null){
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Agree and close act the same way. Branch order matters: a pay context is checked before a
     * repeat-click context, and the login continuation runs only if neither applies.
     */
    @Override
    public void onNoDoubleClick(View view) {
        int viewId = view.getId();
        if ((viewId == ResourceUtils.getResourceId(getActivity(),"btn_agree")) || viewId ==ResourceUtils.getResourceId(getActivity(),"close")) {
            // In a pay context a minor (adult 0) closes the dialog, triggers the pay broadcast and
            // restarts the heartbeat service with a delay of 600. An adult only triggers the
            // broadcast, and the dialog stays open.
            if (HeartbeatConfig.isPay) {
                if (UserInfo.getAdult() == 0) {
                    close();
                    // 开始请求充值
                    sendReqPayBroadcast();
                    HeartbeatUtils.startHeartbeatServiceInitialDelay(getActivity(),600L);
                } else {
                    // 开始请求充值
                    sendReqPayBroadcast();
                }
            } else if (HeartbeatConfig.isClick && IUtils.getLoginFlag()){
                // isClick is cleared before closing so that a later pass falls through to the
                // login continuation. The heartbeat restarts immediately only for minors.
                HeartbeatConfig.isClick = false;
                close();
                if (UserInfo.getAdult() == 0) {
                    HeartbeatUtils.startHeartbeatServiceNow(getActivity());
                }
            }else {
            // Built up front because several outcomes below pass it to loginSuccess.
            NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
            // The real-name flow applies only when LoginInfo.mRealNameAuth is 2 and the user is
            // not an adult. This dialog is left open on both of its paths.
            if (LoginInfo.mRealNameAuth == 2L && UserInfo.getAdult() == 0) { //需要实名认证
                if (UserInfo.getVerified() == 0) {  //未实名认证
                    NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pay",false);
                    realNameAuthFragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    transaction.add(realNameAuthFragment, "NeRealNameAuthFragment");
                    transaction.commitAllowingStateLoss();

                } else {    //实名认证了，是未成年，走防沉迷
                    // HeartbeatManager is reset before the query. The status arrives on a callback
                    // and is relayed through mHandler rather than handled here.
                    HeartbeatManager.getInstance().reset();
                    HeartbeatUtils.queryHeart(new HeartbeatUtils.HeartbeatCallBack() {
                        @Override
                        public void onResult(HeartBean heartBean) {
                            int code = heartBean.getStatus();
                            // Statuses flagged by isNoHandleHeartStatus are rewritten to
                            // LOGIN_FAIL so that they reach the failure toast.
                            code = HeartbeatUtils.isNoHandleHeartStatus(code) ? LOGIN_FAIL : code;
                            Message message = mHandler.obtainMessage();
                            message.what = code;
                            mHandler.sendMessage(message);
                        }
                    });
                }
            } else {
                // Every announcement preference is keyed by the user id as a string, so each
                // account on the device keeps its own state.
                SharedPreferences spAnnouncement = getActivity().getSharedPreferences("Announcement", Context.MODE_PRIVATE);
                // The default is true, so an account with no entry skips the next branch. A stored
                // false forces one announcement and resets the value to true.
                boolean isFirstShow = spAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), true);

                if (!isFirstShow){
                    spAnnouncement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
                    NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                    neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                } else {
                    SharedPreferences spVersion = getActivity().getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
                    // Example: a current version of 5 with no stored entry reads -1; 5 differs
                    // from -1, so the announcement shows. A current version of -1 never triggers
                    // this check.
                    long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);

                    if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1){
                        NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                        neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                    } else {
                        // When the version is unchanged, the type picks the repeat rule. Type 1 is
                        // gated by isYesterday on the last stored time, type 2 shows every time,
                        // type 3 shows until a per-user close flag is set, and any other type
                        // never shows.
                        switch (LoginInfo.mAnnouncementType){
                            case 1:
                                SharedPreferences spTime = getActivity().getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                                // A missing timestamp reads as 0, and isYesterday compares it
                                // with the current time to decide whether to show the announcement
                                // again.
                                long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                                LogHelper.log("lastTime+++++++++++" + lastTime);
                                LogHelper.log("spTime+++++++++++" + System.currentTimeMillis());
                                LogHelper.log("isYeasterDay+++++++++++" + ToolUtils.isYesterday(lastTime,System.currentTimeMillis()));
                                if (ToolUtils.isYesterday(lastTime,System.currentTimeMillis())){
                                    NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                    neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    // When no announcement is due, the bind prompt may take the
                                    // place of the direct login-success report. If there is no
                                    // prompt, the login flag is set, the listener is notified and
                                    // a toast is shown.
                                    if (LoginCommon.isPopVisitorBindTip(getActivity())) {
                                        NeLoginPromptFragment neLoginPromptFragment = new NeLoginPromptFragment();
                                        neLoginPromptFragment.show(getActivity().getFragmentManager(), "NeLoginPromptFragment");
                                    } else {
                                        //正常逻辑
                                        IUtils.setLoginFlag(true);
                                        NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                        ToastUtils.getInstance(getActivity()).show();
                                        close();
                                    }
                                }
                                break;
                            case 2:
                                NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                                neAnnouncementFragment.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                break;
                            case 3:
                                SharedPreferences spCloseAnnouncement = getActivity().getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                                // The default is false, so type 3 keeps showing until that flag is
                                // stored as true.
                                boolean isCloseAnnouncement = spCloseAnnouncement.getBoolean(String.valueOf(UserInfo.getUserId()), false);
                                if (!isCloseAnnouncement){
                                    NeAnnouncementFragment neAnnouncementFragment1 = new NeAnnouncementFragment();
                                    neAnnouncementFragment1.show(getActivity().getFragmentManager(), "NeAnnouncementFragment");
                                } else {
                                    if (LoginCommon.isPopVisitorBindTip(getActivity())) {
                                        NeLoginPromptFragment neLoginPromptFragment = new NeLoginPromptFragment();
                                        neLoginPromptFragment.show(getActivity().getFragmentManager(), "NeLoginPromptFragment");
                                    } else {
                                        //正常逻辑
                                        IUtils.setLoginFlag(true);
                                        NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                        ToastUtils.getInstance(getActivity()).show();
                                        close();
                                    }
                                }
                                break;
                            default:
                                if (LoginCommon.isPopVisitorBindTip(getActivity())) {
                                    NeLoginPromptFragment neLoginPromptFragment = new NeLoginPromptFragment();
                                    neLoginPromptFragment.show(getActivity().getFragmentManager(), "NeLoginPromptFragment");
                                } else {
                                    //正常逻辑
                                    IUtils.setLoginFlag(true);
                                    NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                    ToastUtils.getInstance(getActivity()).show();
                                    close();
                                }
                                break;
                        }
                    }
                    // Dismisses this dialog after whichever announcement, bind-prompt or
                    // login-success outcome ran. The first-show branch above shows its
                    // announcement without reaching here.
                    dismissAllowingStateLoss();
                }
            }
         }
        }
    }



}
