/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). A focusable
 * FrameLayout; currentActivity is set by UnityPlayerActivity; UnitySendMessage logs each message
 * to a game object and keeps the last ones so a caller can read what the scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private static final int KEPT_MESSAGES = 20;
    private static final List<String> sentMessages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Delivers "obj.method(arg)" to the log and to the kept list. */
    public static void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "." + method + "(" + arg + ")";
        Log.i("Unity", "UnitySendMessage " + message);
        synchronized (sentMessages) {
            sentMessages.add(message);
            if (sentMessages.size() > KEPT_MESSAGES) {
                sentMessages.remove(0);
            }
        }
    }

    /** The last messages sent, oldest first. */
    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<String>(sentMessages);
        }
    }
}
