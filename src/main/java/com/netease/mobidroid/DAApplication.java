/*
 * The app's Application: starts DATracker before any activity is created, so that the tracker
 * counts every activity of the process.
 */
package com.netease.mobidroid;

import android.app.Application;

public class DAApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DATracker.start(this);
    }
}
