/*
 * Result of an SDK request that answers with a code (0 = success) and an info text.
 */
package com.netease.npsdk.helper;

public interface NPInfoListener {

    void onCallBack(int code, String info);
}
