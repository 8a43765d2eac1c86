/*
 * A stand-in for the one-key phone login service's token callback (the service is a sign-in
 * service that is not part of this project). QuickLogin.onePass answers through it on the main
 * thread: the operator token and access code, or an error message.
 */
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginTokenListener {

    public abstract void onGetTokenSuccess(String ydToken, String accessCode);

    public abstract void onGetTokenError(String ydToken, String msg);

    /** Extra messages of the service; the stand-in sends none of its own. */
    public boolean onExtendMsg(JSONObject msg) {
        return false;
    }
}
