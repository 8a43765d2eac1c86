/*
 * Constants and shared state flags of the login SDK. Every server address is built from one base
 * URL, the manifest meta-data NPSDK_BASE_URL, read by init when the SDK starts; the code holds no
 * host of its own. The app id (meta-data NPSDK_APP_ID) is read at the same time.
 */
package com.netease.npsdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

public class NPConst {

    public static final String NPSDK_VERSION = "1.0.0";

    /** Login-screen state shared by the screens and the web pages. */
    public static boolean IS_EMAIL_LOGIN = false;
    public static boolean IS_CLICK_EMAIL_LOGIN = false;
    public static boolean IS_USER_CENTER = false;
    public static boolean IS_CCF_VISITOR = false;

    /** Whether the play-time tip (SHOW_CAIS) and the 15-minute tip (SHOW_CAIS_15) were shown. */
    public static boolean SHOW_CAIS = false;
    public static boolean SHOW_CAIS_15 = false;

    /** Language tag handed to the web pages. */
    public static String LANG = Locale.getDefault().toLanguageTag();

    /** App id from the manifest, "" until init has run. */
    public static String APP_ID = "";

    /** Base URL without its trailing slash; NPL_BASE_URL ends with one. */
    public static String BASE_URL;
    public static String NPL_BASE_URL;
    public static String REGISTER_URL;
    public static String BIND_ACCOUNT_URL;
    public static String USER_MANAGE;
    public static String USER_HELP;
    public static String GET_USER_AVATARS;

    /**
     * Reads the meta-data and builds the URLs; later calls do it again, so a changed setting is
     * picked up. Without NPSDK_BASE_URL the SDK has no server and init throws.
     */
    public static void init(Context context) {
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            meta = null;
        }
        String base = meta == null ? null : meta.getString("NPSDK_BASE_URL");
        if (base == null || base.isEmpty()) {
            throw new IllegalStateException("meta-data NPSDK_BASE_URL is missing");
        }
        Object appId = meta.get("NPSDK_APP_ID");
        APP_ID = appId == null ? "" : String.valueOf(appId);
        LANG = Locale.getDefault().toLanguageTag();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        BASE_URL = base;
        NPL_BASE_URL = base + "/npl/";
        REGISTER_URL = base + "/web/register";
        BIND_ACCOUNT_URL = base + "/web/bind";
        USER_MANAGE = base + "/web/account";
        USER_HELP = base + "/web/help";
        GET_USER_AVATARS = base + "/user/avatars";
    }
}
