/*
 * Toasts of the login SDK: showToast shows a given message (an empty one shows nothing), and
 * getInstance(ctx).show() shows the welcome toast for the user who has just logged in.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;

public class ToastUtils {

    private static ToastUtils sInstance;

    private final Context mContext;

    private ToastUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ToastUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToastUtils(context);
        }
        return sInstance;
    }

    /** "Welcome, name", named by the user name or, without one, the account. */
    public void show() {
        String name = TextUtils.isEmpty(UserInfo.getUserName()) ? UserInfo.getAccount() : UserInfo.getUserName();
        String text = String.format(ResourceUtils.getString(mContext, "toastmsg_login_success"), name);
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
