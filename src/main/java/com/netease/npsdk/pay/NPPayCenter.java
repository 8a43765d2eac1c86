/*
 * Pay side of the SDK as far as the login screens reach it: the listener that is told a payment
 * could not go on (for example when real-name registration was not completed).
 */
package com.netease.npsdk.pay;

import com.netease.npsdk.helper.NPSDKHelper;

public class NPPayCenter {

    /** Told why a payment failed: a code and a message. */
    public interface NPPayListener {
        void payFail(int code, String msg);
    }

    private static final NPPayCenter sInstance = new NPPayCenter();

    public static NPPayCenter instance() {
        return sInstance;
    }

    public NPPayListener getPayListener() {
        return NPSDKHelper.payListener;
    }
}
