/*
 * Per-device login settings kept in SharedPreferences: whether a user is logged in on this
 * device (set false when the user logs out from the profile screens).
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginSettings {

    private static final String PREFS = "npsdk_login_settings";
    private static final String KEY_LOGIN = "login";

    private static LoginSettings sInstance;

    private final SharedPreferences mPrefs;

    private LoginSettings(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LoginSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginSettings(context);
        }
        return sInstance;
    }

    public void putLogin(boolean login) {
        mPrefs.edit().putBoolean(KEY_LOGIN, login).apply();
    }
}
