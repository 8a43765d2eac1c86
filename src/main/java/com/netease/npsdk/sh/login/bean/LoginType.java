/*
 * One login method the screens offer: its type number (1 phone + SMS code, 2 phone + password,
 * 3 email, 4 mailbox account, 5 guest, 7 WeChat; the screens add 0, -1, -2 for their own
 * "more" and quick entries) and its name.
 */
package com.netease.npsdk.sh.login.bean;

public class LoginType {

    private int type;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
