/*
 * A stand-in for the one-key phone login service (the operator's number check), which is a
 * sign-in service not part of this project. It works on the device's own data: the prefetch reads
 * the phone number of the SIM (TelephonyManager) and fails when there is none or it may not be
 * read; it answers the number masked, with a token valid for TOKEN_MILLIS. onePass turns a valid,
 * unused token into an access code that names the number to the sign-in server (which the real
 * service's server would look up); a token is used once. The operator type comes from the SIM's
 * operator code (MCC+MNC). Callbacks run on the main thread.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {

    /** How long a prefetched token may be used. */
    public static final long TOKEN_MILLIS = 2L * 60 * 1000;

    private static QuickLogin sInstance;

    private final Context mContext;
    private final String mBusinessId;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mToken;
    private String mNumber;
    private long mTokenTime;

    private QuickLogin(Context context, String businessId) {
        mContext = context.getApplicationContext();
        mBusinessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (sInstance == null || !sInstance.mBusinessId.equals(businessId)) {
            sInstance = new QuickLogin(context, businessId);
        }
        return sInstance;
    }

    /** 1 telecom, 2 mobile, 3 unicom, 0 unknown (no SIM or another operator). */
    public int getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(op)) {
            return 0;
        }
        switch (op) {
            case "46003": case "46005": case "46011":
                return 1;
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 2;
            case "46001": case "46006": case "46009":
                return 3;
            default:
                return 0;
        }
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        String number;
        String error = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            number = null;
            error = "no permission to read the phone number";
        }
        final String ydToken = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(number) || number.replaceAll("\\D", "").length() < 7) {
            final String msg = error != null ? error : "no phone number on this device";
            synchronized (this) {
                mToken = null;
            }
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetMobileNumberError(ydToken, msg);
                }
            });
            return;
        }
        final String digits = number.replaceAll("\\D", "");
        synchronized (this) {
            mToken = ydToken;
            mNumber = digits;
            mTokenTime = System.currentTimeMillis();
        }
        final String masked = digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetMobileNumberSuccess(ydToken, masked);
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        final String token;
        final String accessCode;
        final String error;
        synchronized (this) {
            token = mToken;
            if (token == null) {
                accessCode = null;
                error = "no prefetched number, or its token was used";
            } else if (System.currentTimeMillis() - mTokenTime > TOKEN_MILLIS) {
                accessCode = null;
                error = "the prefetched token has expired";
            } else {
                accessCode = mNumber;
                error = null;
            }
            mToken = null;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onGetTokenSuccess(token, accessCode);
                } else {
                    listener.onGetTokenError(token, error);
                }
            }
        });
    }
}
