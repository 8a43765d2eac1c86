/*
 * Core of the analytics SDK. start(Application) makes the tracker, which from then on counts the
 * activities created in the process. It keeps the user id, records the events that H5 pages send
 * (as JSON) and adds the JS bridge to a WebView; remote debug is off until enableRemoteDebug(true).
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.netease.mobidroid.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DATracker {
    private static final String LOG_TAG = "DA.DATracker";

    private static DATracker instance;

    private final Application application;
    private int createActivityCount = 0;
    private String userId;
    private final List<JSONObject> trackedEvents = new ArrayList<JSONObject>();

    private DATracker(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createActivityCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Starts the tracker for this application (once per application). */
    public static synchronized DATracker start(Application app) {
        if (instance == null || instance.application != app) {
            instance = new DATracker(app);
        }
        return instance;
    }

    /** Null until start has run. */
    public static DATracker getInstance() {
        return instance;
    }

    public int getCreateActivityCount() {
        return createActivityCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void enableRemoteDebug(boolean enable) {
        RemoteDebugConfig.getInstance().setRemoteDebugEnabled(enable);
    }

    /** Records an event sent by an H5 page; text that is not a JSON object is logged and dropped. */
    public void trackH5Event(String eventJson) {
        try {
            JSONObject event = new JSONObject(eventJson);
            synchronized (trackedEvents) {
                trackedEvents.add(event);
            }
            Logger.debug(LOG_TAG, "track H5 event " + event);
        } catch (JSONException | NullPointerException e) {
            Logger.warn(LOG_TAG, "H5 event is not JSON: " + eventJson);
        }
    }

    List<JSONObject> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<JSONObject>(trackedEvents);
        }
    }

    /** Lets pages in the WebView call the app (hubbledata_call_app / hubbledata_track). */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void addJavascriptInterface(WebView webView, JSONObject appData) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AppWebViewInterface(webView.getContext(), appData), "HubbleData");
    }
}
