/*
 * Shows the captcha that the sign-in server asks for before it takes another login (result codes
 * 3109/3110). The captcha provider checks the user and gives a captcha id and a one-time validate
 * token, which the caller sends back with its login as the "protect" JSON.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;

import com.netease.npsdk.stub.captcha.CaptchaProvider;
import com.netease.npsdk.utils.LogHelper;

public class CaptchaManager {

    /** The captcha scene the login uses at the provider. */
    private static final String LOGIN_CAPTCHA_ID = "npsdk-login";

    private static CaptchaManager sInstance;

    public interface Callback {
        void onSuccess(String captchaId, String validate);

        void onFailure(String msg);

        void onClose();
    }

    private CaptchaManager() {
    }

    public static synchronized CaptchaManager getInstance() {
        if (sInstance == null) {
            sInstance = new CaptchaManager();
        }
        return sInstance;
    }

    public void showLoginCaptcha(Context context, final Callback callback) {
        new CaptchaProvider(LOGIN_CAPTCHA_ID).show(context, new CaptchaProvider.Listener() {
            @Override
            public void onValidate(String captchaId, String validate) {
                callback.onSuccess(captchaId, validate);
            }

            @Override
            public void onError(String msg) {
                LogHelper.log("captcha failed: " + msg);
                callback.onFailure(msg);
            }

            @Override
            public void onClose() {
                callback.onClose();
            }
        });
    }
}
