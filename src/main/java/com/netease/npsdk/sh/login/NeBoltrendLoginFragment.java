/*
 * Account + password login for the publisher's own accounts (LoginInfo.mType 3): the same
 * screen as the email login, sent with login type 4.
 */
package com.netease.npsdk.sh.login;

public class NeBoltrendLoginFragment extends NeEmailLoginFragment {

    @Override
    protected int getLoginType() {
        return 4;
    }
}
