/*
 * Helpers of the login screens: empty-text test, the day rules of the announcement (a new
 * calendar day) and of the visitor bind tip (a full day passed), the area-code list (string-array
 * ne_sh_area_codes, entries "Name+code") and the device info recorded after a login.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.os.Build;

import com.netease.npsdk.statistics.stub.StatisticsImpl;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class ToolUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** True when lastTime falls on an earlier calendar day (local time) than now. */
    public static boolean isYesterday(long lastTime, long now) {
        return dayStart(lastTime) < dayStart(now);
    }

    /** True once at least a whole day has passed since lastTime. */
    public static boolean isLoginPrompt(long lastTime, long now) {
        return now - lastTime >= DAY_MILLIS;
    }

    public static String[] getAreaCodes(Context context) {
        int id = context.getResources().getIdentifier("ne_sh_area_codes", "array", context.getPackageName());
        return context.getResources().getStringArray(id);
    }

    /** Records the device and the logged-in user with the statistics. */
    public static void upLoadInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("userid", UserInfo.getUserId());
            info.put("appid", IUtils.getMiddleAppid());
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
            info.put("package", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsImpl.instance.uploadInfo(info.toString());
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
