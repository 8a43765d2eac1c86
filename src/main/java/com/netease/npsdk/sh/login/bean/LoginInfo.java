/*
 * The login configuration the screens are built from: which first screen (mType), which login
 * methods (mListLoginTypes), region, logo code, real-name rule, announcement and the agreement
 * pages. load() fills it from the shipped configuration (res/raw/ne_sh_login_config.json); page
 * addresses there are paths on the SDK's server (NPConst.BASE_URL).
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoginInfo {

    /** First screen: 1, 2 login choice; 3 email login; 4 one-key login; other values phone login. */
    public static int mType = 0;
    /** 0 mainland (phone types), 1 overseas (email types). */
    public static int mRegion = 0;
    /** Logo code of the login screens (1..6 a logo, 7 none). */
    public static long mLogo = 0;
    /** 2 = real-name registration required for minors' play time. */
    public static long mRealNameAuth = 0;
    public static long mAnnouncementVersion = -1;
    public static int mAnnouncementType = 0;
    public static String mAreaCode = "";
    public static String mPubId = "";
    /** 1 shows the agreement row on the login screens. */
    public static int mAgreementShowFlag = 0;
    public static String mAgreementUrl = "";
    public static String mPrivacyUrl = "";
    public static String mUnderAgeUrl = "";
    /** Operator agreement pages shown on one-key login. */
    public static String ctccUrl = "";
    public static String cmccUrl = "";
    public static String cuccUrl = "";
    public static List<LoginType> mListLoginTypes = new ArrayList<LoginType>();

    public static boolean agreementShowFlagOpen() {
        return mAgreementShowFlag == 1;
    }

    public static boolean protocolAllNull() {
        return TextUtils.isEmpty(mAgreementUrl) && TextUtils.isEmpty(mPrivacyUrl)
                && TextUtils.isEmpty(mUnderAgeUrl);
    }

    /** Reads the shipped configuration; keeps the current values when it cannot be read. */
    public static void load(Context context) {
        int id = context.getResources().getIdentifier("ne_sh_login_config", "raw", context.getPackageName());
        if (id == 0) {
            return;
        }
        try {
            InputStream in = context.getResources().openRawResource(id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            parse(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            LogHelper.e("login config: " + e);
        }
    }

    /** Takes the configuration from a JSON object (the shipped file or a server answer). */
    public static void parse(JSONObject json) throws JSONException {
        mType = json.optInt("type", mType);
        mRegion = json.optInt("region", mRegion);
        mLogo = json.optLong("logo", mLogo);
        mRealNameAuth = json.optLong("realNameAuth", mRealNameAuth);
        mAnnouncementVersion = json.optLong("announcementVersion", mAnnouncementVersion);
        mAnnouncementType = json.optInt("announcementType", mAnnouncementType);
        mAreaCode = json.optString("areaCode", mAreaCode);
        mPubId = json.optString("pubId", mPubId);
        mAgreementShowFlag = json.optInt("agreementShow", mAgreementShowFlag);
        mAgreementUrl = url(json.optString("agreementUrl", null), mAgreementUrl);
        mPrivacyUrl = url(json.optString("privacyUrl", null), mPrivacyUrl);
        mUnderAgeUrl = url(json.optString("underAgeUrl", null), mUnderAgeUrl);
        ctccUrl = url(json.optString("ctccUrl", null), ctccUrl);
        cmccUrl = url(json.optString("cmccUrl", null), cmccUrl);
        cuccUrl = url(json.optString("cuccUrl", null), cuccUrl);
        JSONArray types = json.optJSONArray("loginTypes");
        if (types != null) {
            List<LoginType> list = new ArrayList<LoginType>();
            for (int i = 0; i < types.length(); i++) {
                JSONObject item = types.getJSONObject(i);
                LoginType loginType = new LoginType();
                loginType.setType(item.getInt("type"));
                loginType.setName(item.optString("name"));
                list.add(loginType);
            }
            mListLoginTypes = list;
        }
    }

    /** A path ("/web/...") is taken on the SDK's server; a full address or "" is kept as is. */
    private static String url(String value, String current) {
        if (value == null) {
            return current;
        }
        if (value.startsWith("/") && NPConst.BASE_URL != null) {
            return NPConst.BASE_URL + value;
        }
        return value;
    }
}
