/*
 * Stand-in for the Unity engine's player activity: makes itself UnityPlayer.currentActivity on
 * creation and holds the player view that subclasses create in mUnityPlayer.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
    }
}
