/*
 * Keeps the guest login token ("userId,sessionId") apart from the account store, so a guest can
 * still log back in after the stored account was cleared. readGuestToken gives "" when none.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GuestAccountUtils {

    private static final String PREFS_GUEST = "npsdk_guest";
    private static final String KEY_TOKEN = "guestToken";

    public static void saveGuestToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String readGuestToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_GUEST, Context.MODE_PRIVATE);
    }
}
