/*
 * Login results for the game: a logged-in user, a failure with its reason, or the login screen
 * closed without a login.
 */
package com.netease.npsdk.usercenter;

public interface NPLoginListener {

    void loginSuccess(NPUserInfo userInfo);

    void loginFail(String reason);

    void loginUiClose();
}
