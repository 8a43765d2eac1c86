/*
 * A plain spinner dialog shown while a request runs (login, a ComReq with showLoading). The user
 * cannot cancel it; whoever showed it dismisses it when the answer comes.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    private final Activity mActivity;

    public LoadingDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** Not shown over an activity that is going away. */
    @Override
    public void show() {
        if (!mActivity.isFinishing()) {
            super.show();
        }
    }
}
