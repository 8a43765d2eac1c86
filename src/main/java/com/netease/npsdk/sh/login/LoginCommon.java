/*
 * Decides whether a guest (login type 5) should see the bind prompt. It is true when no prompt
 * time is stored or ToolUtils.isLoginPrompt allows it, and the user is not the bound guest uid
 * stored by AppConfig.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;

public class LoginCommon {


    /**
      是否弹绑定提示
     */
    public static boolean isPopVisitorBindTip(Context context) {
        SharedPreferences spLoginPrompt = context.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
        // Prompt times are keyed by user id; -1 means none is stored yet.
        long loginPromptTime = spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
        LogHelper.log("ToolUtils.isLoginPrompt(LoginPromptTime,System.currentTimeMillis())+++" +
                ToolUtils.isLoginPrompt(loginPromptTime,System.currentTimeMillis()));

        return (UserInfo.getLoginType() == 5 && (loginPromptTime == -1 || ToolUtils.isLoginPrompt(loginPromptTime, System.currentTimeMillis()))
                && AppConfig.getBoundGuestUid(context) != UserInfo.getUserId());
    }
}
