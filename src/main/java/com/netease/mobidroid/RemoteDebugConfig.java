/*
 * Settings of the remote-debug session that a debug deep link configures: its type, the visual
 * action, whether logs are uploaded, and the session's token. A session can start only after
 * DATracker.enableRemoteDebug(true).
 */
package com.netease.mobidroid;

import com.netease.mobidroid.util.Logger;

public class RemoteDebugConfig {

    private static final RemoteDebugConfig instance = new RemoteDebugConfig();

    private boolean remoteDebugEnabled;
    private String debugType;
    private String visualAction;
    private boolean uploadEnabled;
    private String token;
    private boolean sessionStarted;

    public static RemoteDebugConfig getInstance() {
        return instance;
    }

    public void setDebugType(String type) {
        debugType = type;
    }

    public void setVisualAction(String action) {
        visualAction = action;
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public boolean isRemoteDebugEnabled() {
        return remoteDebugEnabled;
    }

    void setRemoteDebugEnabled(boolean enabled) {
        remoteDebugEnabled = enabled;
    }

    public void startRemoteDebug(String token) {
        this.token = token;
        sessionStarted = true;
        Logger.debug("DA.RemoteDebug", "remote debug session started, type " + debugType + ", token " + token);
    }

    String getDebugType() {
        return debugType;
    }

    String getVisualAction() {
        return visualAction;
    }

    boolean isUploadEnabled() {
        return uploadEnabled;
    }

    String getToken() {
        return sessionStarted ? token : null;
    }
}
