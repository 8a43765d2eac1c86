/*
 * Keeps the state of one-key phone login over the operator's quick-login service: the number
 * prefetched for this device (shown masked), the operator, whether a prefetch runs or succeeded,
 * when it was made and whether its token may still be used. The service is set up on first use
 * with the activity the SDK runs on; without one, one-key login is not available (isInitSuccess).
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONObject;

public class OneKeyManager {

    /** The SDK's business id at the one-key login service; also sent in the login credential. */
    public static final String BUSINESS_ID = "npsdk-onekey-login";

    /** A prefetched number is refreshed after this time. */
    private static final long PRE_MOBILE_MILLIS = QuickLogin.TOKEN_MILLIS;

    private static OneKeyManager sInstance;

    private QuickLogin mQuickLogin;
    private int mOperatorType;
    private String mMobileNumber;
    private String mLastMobileNumber;
    private long mPreMobileTime;
    private boolean mPrefetching;
    private boolean mPrefetchSuccess;
    private boolean mYDTokenValid;

    public interface CustomPreMobileListener {
        void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

        void onGetMobileNumberError(String YDToken, String msg);
    }

    private OneKeyManager() {
    }

    public static synchronized OneKeyManager getInstance() {
        if (sInstance == null) {
            sInstance = new OneKeyManager();
        }
        sInstance.init();
        return sInstance;
    }

    private void init() {
        if (mQuickLogin != null) {
            return;
        }
        Activity activity = NPUserCenter.instance().getActivityContext();
        if (activity != null) {
            mQuickLogin = QuickLogin.getInstance(activity, BUSINESS_ID);
            mOperatorType = mQuickLogin.getOperatorType(activity);
        }
    }

    public boolean isInitSuccess() {
        return mQuickLogin != null;
    }

    public boolean isPrefetching() {
        return mPrefetching;
    }

    public boolean isPrefetchMobileSuccess() {
        return mPrefetchSuccess;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public int getOperatorType() {
        return mOperatorType;
    }

    public boolean isYDTokenValid() {
        return mYDTokenValid;
    }

    public void setYDTokenValid(boolean valid) {
        mYDTokenValid = valid;
    }

    /** True when no number was prefetched yet or the last prefetch is too old to use. */
    public boolean overPreMobileTime() {
        return mPreMobileTime == 0 || System.currentTimeMillis() - mPreMobileTime > PRE_MOBILE_MILLIS;
    }

    /** Whether the last prefetch found the same number as the one before it. */
    public boolean isSameMobileAsLast() {
        return TextUtils.equals(mLastMobileNumber, mMobileNumber);
    }

    public void getPreMobileNumber(final CustomPreMobileListener listener) {
        if (mQuickLogin == null) {
            listener.onGetMobileNumberError("", "one-key login is not initialised");
            return;
        }
        mPrefetching = true;
        mQuickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                mPrefetching = false;
                mPrefetchSuccess = true;
                mYDTokenValid = true;
                mLastMobileNumber = mMobileNumber;
                mMobileNumber = mobileNumber;
                mPreMobileTime = System.currentTimeMillis();
                listener.onGetMobileNumberSuccess(ydToken, mobileNumber);
            }

            @Override
            public void onGetMobileNumberError(String ydToken, String msg) {
                mPrefetching = false;
                mPrefetchSuccess = false;
                mYDTokenValid = false;
                LogHelper.e("onekey prefetch error: " + msg);
                listener.onGetMobileNumberError(ydToken, msg);
            }
        });
    }

    /** Asks the service for the login token of the prefetched number; the token is used once. */
    public void onePass(final QuickLoginTokenListener listener) {
        if (mQuickLogin == null) {
            listener.onGetTokenError("", "one-key login is not initialised");
            return;
        }
        mQuickLogin.onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(String ydToken, String accessCode) {
                listener.onGetTokenSuccess(ydToken, accessCode);
            }

            @Override
            public void onGetTokenError(String ydToken, String msg) {
                mYDTokenValid = false;
                listener.onGetTokenError(ydToken, msg);
            }

            @Override
            public boolean onExtendMsg(JSONObject msg) {
                return listener.onExtendMsg(msg);
            }
        });
    }
}
