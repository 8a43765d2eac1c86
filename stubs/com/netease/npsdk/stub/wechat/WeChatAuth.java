/*
 * A stand-in for the WeChat app's authorisation step (WeChat is a sign-in service not present
 * here). The app counts as installed when its package is on the device; the WeChat user is the
 * account the app keeps in the device's AccountManager. authorize asks the user to allow the game
 * to use that account and answers with an authorisation code that names the account to the
 * sign-in server (which the real WeChat server would look up), or with an error.
 */
package com.netease.npsdk.stub.wechat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class WeChatAuth {

    public static final String PACKAGE = "com.tencent.mm";
    public static final String ACCOUNT_TYPE = "com.tencent.mm.account";

    public interface Callback {
        void onAuthorized(String code);

        void onError(String msg);
    }

    public static boolean isAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void authorize(Activity activity, final Callback callback) {
        Account[] accounts;
        try {
            accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        } catch (SecurityException e) {
            accounts = new Account[0];
        }
        if (accounts.length == 0) {
            callback.onError("not logged in to WeChat");
            return;
        }
        final String name = accounts[0].name;
        new AlertDialog.Builder(activity)
                .setMessage("Allow this game to use your WeChat account " + name + "?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAuthorized(name);
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onError("authorisation denied");
                    }
                })
                .setCancelable(false)
                .show();
    }
}
