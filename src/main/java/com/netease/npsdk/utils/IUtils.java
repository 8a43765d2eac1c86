/*
 * Small process-wide helpers: the app id that scopes the SDK's broadcast actions and files, the
 * in-memory "a user is logged in" flag, the main-thread handler, and transName, which scopes a
 * broadcast action name to this app the same way the other actions are (name + "_" + app id).
 */
package com.netease.npsdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;

public class IUtils {

    private static volatile boolean sLoginFlag = false;
    private static Handler sMainHandler;

    public static String getMiddleAppid() {
        return NPConst.APP_ID;
    }

    public static boolean getLoginFlag() {
        return sLoginFlag;
    }

    public static void setLoginFlag(boolean loginFlag) {
        sLoginFlag = loginFlag;
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static String transName(String name) {
        return name + "_" + getMiddleAppid();
    }
}
