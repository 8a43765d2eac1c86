/*
 * Reads and writes the user-agreement checkbox state and a display counter in the private
 * SharedPreferences file npsdk_app_config, opening the preferences again on each call. Writes use
 * apply, so they are queued to disk asynchronously.
 */
package com.netease.npsdk.sh.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class SPManager {

    public static final String PREFS_NPSDK_APP_CONFIG = "npsdk_app_config";
    public static final String PREFS_NPSDK_ACCOUNT = "npsdk_account";


    public static void setAgreementCheckState(Context context, boolean isSelected) {
        SharedPreferences memory = context.getSharedPreferences(PREFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        memory.edit().putBoolean("agreementCheckState", isSelected).apply();
    }

    public static boolean getAgreementCheckState(Context context) {
        SharedPreferences memory = context.getSharedPreferences(PREFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        // Returns true (checked) until a value has been stored.
        return memory.getBoolean("agreementCheckState", true);
    }

    public static void setAgreementShowNum(Context context, int showNum) {
        SharedPreferences memory = context.getSharedPreferences(PREFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        memory.edit().putInt("agreementShowNum", showNum).apply();
    }

    public static int getAgreementShowNum(Context context) {
        SharedPreferences memory = context.getSharedPreferences(PREFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        // Returns zero until setAgreementShowNum stores a count.
        return memory.getInt("agreementShowNum", 0);
    }

    void  deleteSpFile( Context context,  String testSpName){
        // Builds the app-private path /data/data/<package>/shared_prefs/<name>.xml and deletes the
        // file only if it exists. The name is passed without the .xml suffix.
        File file=new File("/data/data/" + context.getPackageName() + "/shared_prefs",
                testSpName + ".xml");
        if(file.exists()) {
            file.delete();
        }
    }

}
