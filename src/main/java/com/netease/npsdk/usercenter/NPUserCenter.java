/*
 * The user center: holds the activity the SDK runs on, the accounts that logged in on this device,
 * and starts the login. startLogin logs the stored account in again (AutoLoginDialog, or
 * ReLoginDialog when a login already happened in this run) when it is still marked logged in, and
 * otherwise shows the first login screen that the login settings (LoginInfo.mType) choose: the
 * login-choice screen (1, 2), one-key login (4) when the one-key service is ready and finds the
 * SIM's number, or else the phone-number login (with a message when one-key login failed).
 * While it holds the activity it receives the SDK's broadcasts to the game: the heartbeat's
 * play-time answers open their limit screen (or the time-left tip), and the profile's switch
 * account opens the login.
 */
package com.netease.npsdk.usercenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.NeUserCaisTimePeriod;
import com.netease.npsdk.sh.heartbeat.NeUserInCais;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NeThridLoginFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.OnekeyLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.protocol.NeRealNameAuthNoCompleteFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.usercenter.widget.ReLoginDialog;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NPUserCenter {

    private static final NPUserCenter sInstance = new NPUserCenter();

    /** Accounts that logged in on this device, newest first (see HistoryAccountsInfo). */
    public final List<HistoryAccountsInfo> accountList = new ArrayList<HistoryAccountsInfo>();

    private Activity mActivity;

    /** The same screens as the login's play-time answers (140009, 140010), and the login again. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String appId = IUtils.getMiddleAppid();
            if (action.equals("ChangeUser_" + appId)) {
                startLogin();
            } else if (action.equals("HEART_CODE_SUCCESS" + appId) || action.equals("HEART_CODE_FAIL" + appId)) {
                ToastUtils.showToast(mActivity, String.format(
                        ResourceUtils.getString(mActivity, "ne_sh_cais_limit_content"), HeartbeatConfig.sTime));
            } else {
                BaseFragment screen = action.equals("OutTime" + appId) ? new NeUserCaisTimePeriod()
                        : action.equals("InCais" + appId) ? new NeUserInCais() : new NeRealNameAuthNoCompleteFragment();
                screen.showAllowingStateLoss(mActivity.getFragmentManager(), screen.getClass().getSimpleName());
            }
        }
    };

    private NPUserCenter() {
    }

    public static NPUserCenter instance() {
        return sInstance;
    }

    /** Takes the activity the SDK runs on, reads the settings and the stored accounts. */
    public void init(Activity activity) {
        release(mActivity);
        mActivity = activity;
        NPConst.init(activity);
        LoginInfo.load(activity);
        accountList.clear();
        accountList.addAll(AccountUtil.getHistoryAccounts(activity));
        // The actions carry the middle app id, known once the settings are read.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"ChangeUser_", "OutTime", "InCais", "InCais_no_auth",
                "HEART_CODE_SUCCESS", "HEART_CODE_FAIL"}) {
            filter.addAction(action + IUtils.getMiddleAppid());
        }
        activity.registerReceiver(mReceiver, filter);
    }

    /** Forgets the activity, and stops receiving on it, when it is the one going away. */
    public void release(Activity activity) {
        if (mActivity == activity && activity != null) {
            try {
                activity.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                LogHelper.log("receiver already gone with its application: " + e.getMessage());
            }
            mActivity = null;
        }
    }

    public Activity getActivityContext() {
        return mActivity;
    }

    public boolean isLandScreen() {
        return mActivity != null && mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public NPLoginListener getLoginListener() {
        return NPSDKHelper.loginListener;
    }

    /**
     * A web page reports the account binding: on success the stored account and history are
     * brought up to date with the bound user.
     */
    public void invokeBindListener(boolean success, String msg) {
        LogHelper.log("bind result " + success + " " + msg);
        if (success && mActivity != null) {
            AccountUtil.recordAccount(mActivity, true);
            HistoryAccountsInfo.setHistoryAccount(mActivity);
        }
    }

    /**
     * Opens the user center (profile screen) for the logged-in user: the landscape screen when the
     * game runs in landscape, the portrait one otherwise.
     */
    public void openProfile() {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent(mActivity, isLandScreen() ? NeProfileActivity.class : NeProfilePortActivity.class);
        intent.putExtra("user_name", UserInfo.getUserName());
        mActivity.startActivity(intent);
    }

    public void startLogin() {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        if (AccountUtil.restoreAccount(activity)) {
            // Logged in already in this run: the stored session is checked again (ReLoginDialog).
            (IUtils.getLoginFlag() ? new ReLoginDialog(activity) : new AutoLoginDialog(activity)).show();
            return;
        }
        final FragmentManager fm = activity.getFragmentManager();
        if (LoginInfo.mType == 1 || LoginInfo.mType == 2) {
            NeThridLoginFragment fragment = new NeThridLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isshow", false);
            bundle.putBoolean("issecond", false);
            fragment.setArguments(bundle);
            fragment.showAllowingStateLoss(fm, "NeThridLoginFragment");
        } else if (LoginInfo.mType == 4 && OneKeyManager.getInstance().isInitSuccess()
                && !OneKeyManager.getInstance().isPrefetching()) {
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
            OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    loadingDialog.dismiss();
                    OnekeyLoginFragment.newInstance(false).showAllowingStateLoss(fm, "OnekeyLoginFragment");
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    LogHelper.e("onekey prefetch failed: " + msg);
                    loadingDialog.dismiss();
                    ToastUtils.showToast(activity, ResourceUtils.getString(activity, "ne_sh_one_key_token_error"));
                    showPhoneLogin(fm);
                }
            });
        } else {
            showPhoneLogin(fm);
        }
    }

    /** Phone-number login as the first screen: no back button, with the agreement row. */
    private void showPhoneLogin(FragmentManager fm) {
        NeLoginFragment.newInstance(false, false, false, false, 1).showAllowingStateLoss(fm, "NeLoginFragment");
    }
}
