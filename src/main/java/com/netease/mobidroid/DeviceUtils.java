/*
 * Device identity for the analytics SDK: a random id made on first use and kept in the app's
 * preferences, so it stays the same for this install of the app on this device.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS = "da_device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
