/*
 * The game's listeners for the SDK, set when the SDK starts (NEOnlineHelper.onCreate); the user
 * center and the pay center hand results to these.
 */
package com.netease.npsdk.helper;

import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.usercenter.NPLoginListener;

public class NPSDKHelper {

    public static NPLoginListener loginListener;

    public static NPPayCenter.NPPayListener payListener;
}
