/*
 * Records the SDK's statistics events (login, device info). There is no statistics server: each
 * event is kept in memory with its time and written to the log.
 */
package com.netease.npsdk.statistics.stub;

import com.netease.npsdk.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class StatisticsImpl {

    public static final StatisticsImpl instance = new StatisticsImpl();

    private final List<String> mEvents = new ArrayList<String>();

    public void login(String loginInfo) {
        record("login", loginInfo);
    }

    public void uploadInfo(String deviceInfo) {
        record("info", deviceInfo);
    }

    private synchronized void record(String name, String data) {
        String event = System.currentTimeMillis() + " " + name + " " + data;
        mEvents.add(event);
        LogHelper.log("statistics " + event);
    }
}
