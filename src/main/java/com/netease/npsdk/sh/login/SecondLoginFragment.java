/*
 * Second login panel, shown when a saved phone login can no longer sign in by itself: the phone
 * number screen again, with back shown and no "other login" entry.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;

public class SecondLoginFragment extends NeLoginFragment {

    public SecondLoginFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshow", true);
        bundle.putBoolean("issecond", true);
        bundle.putBoolean("noShowNumber", false);
        setArguments(bundle);
    }
}
