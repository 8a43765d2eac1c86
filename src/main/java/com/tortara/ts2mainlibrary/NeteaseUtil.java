/*
 * Reads values from the application's manifest meta-data. Both methods fetch the package info with
 * GET_META_DATA on every call and keep their default when the package lookup fails or the app has
 * no meta-data.
 */
package com.tortara.ts2mainlibrary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class NeteaseUtil {

    public static String GetMetadataString(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        String value = "";

        try {
            app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(app.metaData != null) {
                // When meta-data exists but lacks this key, Bundle.getString gives null rather
                // than the empty default.
                value = app.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    public static int GetMetadataInt(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        int value = 0;

        try {
            app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(app.metaData != null) {
                // Bundle.getInt gives 0 for a missing key or a value that is not an integer.
                value = app.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
