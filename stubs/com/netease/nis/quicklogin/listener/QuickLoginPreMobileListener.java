/*
 * A stand-in for the one-key phone login service's number-prefetch callback: the masked phone
 * number of the device, or an error message. Called on the main thread.
 */
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {

    void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    void onGetMobileNumberError(String ydToken, String msg);
}
