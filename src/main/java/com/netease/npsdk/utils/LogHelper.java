/*
 * Log output of the login SDK under one tag; e() writes at error level, with an optional tag of
 * the caller's own.
 */
package com.netease.npsdk.utils;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "NPSDK";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
