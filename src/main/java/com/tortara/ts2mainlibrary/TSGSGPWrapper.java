/*
 * Static bridge from Unity to Google Play Games for showing the achievements screen and unlocking
 * achievements. Both paths share one GoogleApiClient. When it is null, they build and connect it
 * and re-enter from onConnected; when it exists but is not connected, they drop it and start over.
 * A player who is not signed in is shown the sign-in screen. Both paths are synchronized on the
 * class, as Unity's thread and the main thread's callbacks both run them. Unlocks are queued and
 * only one key is in flight at a time: each result callback clears the key on success and calls
 * back in to send the next key; a failed key goes back to the end of the queue until the next call.
 */
package com.tortara.ts2mainlibrary;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;

public class TSGSGPWrapper {

    /**
     * When either method finds this client still connecting it does nothing further, and pending
     * work waits for the onConnected of whichever method built the client, or for the next call.
     */
    private static GoogleApiClient client = null;
    private static final int REQUEST_SIGN_IN = 998;

    public static boolean IsSupported() {
        boolean supported = false;
        try{
            // Support is judged by whether the Play Games app has a launch intent, and any
            // exception leaves the answer false.
            Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
            if(intent != null)
            {
                supported = true;
            }
        }catch (Exception e){
        }
        return supported;
    }

    /**
     * Keys waiting to be unlocked, in the order CompleteAchievement received them, guarded by
     * synchronizing on the list itself.
     */
    private static final LinkedList<String> completeAchievementKeyList = new LinkedList<>();
    private static final Object completeAchievementKeyLock = new Object();
    /**
     * Holds the key currently being unlocked, guarded by completeAchievementKeyLock; the empty
     * string means none is in flight, which is why empty keys are never queued.
     */
    private static String completeAchievementKey = "";

    public static synchronized void ShowAchievement(){

        if(client != null){
            if(!client.isConnecting()) {
                if (client.isConnected()) {
                    // Already connected
                    if (IsSupported()) {
                        UnityPlayer.currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), 999);
                    }
                } else {
                    // Reset client to re-login
                    client.disconnect();
                    client = null;
                    // Re-entering with a null client takes the builder branch below, which
                    // connects and then calls back here from onConnected.
                    ShowAchievement();
                }
            }
        }else{
            client = new GoogleApiClient.Builder(UnityPlayer.currentActivity).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    ShowAchievement();
                }

                @Override
                public void onConnectionSuspended(int cause) {

                }
            }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    SignIn(connectionResult);
                }
            }).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
            client.connect();
        }
    }
    /** A player who is not signed in gets the sign-in screen; the next call connects again. */
    private static void SignIn(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(UnityPlayer.currentActivity, REQUEST_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }

    public static void CompleteAchievement(String key){
        if(key != null && !key.isEmpty()) {
            synchronized (completeAchievementKeyList) {
                completeAchievementKeyList.add(key);
            }
            CompleteAchievementInternal();
        }
    }

    private static synchronized void CompleteAchievementInternal(){

        synchronized (completeAchievementKeyLock) {
            // A new key is taken from the queue only when none is in flight; otherwise the stored
            // key is sent again.
            if(completeAchievementKey.equals("")) {
                boolean isEmpty = true;
                synchronized (completeAchievementKeyList) {
                    if (!completeAchievementKeyList.isEmpty()) {
                        completeAchievementKey = completeAchievementKeyList.removeFirst();
                        isEmpty = false;
                    }
                }

                if(isEmpty) {
                    // With nothing queued and nothing in flight there is no work, so no connection
                    // is made.
                    return;
                }
            }
        }

        if(client != null){
            if(!client.isConnecting()) {
                if (client.isConnected()) {
                    // Already connected
                    String key = completeAchievementKey;


                    // unlockImmediate sends the unlock to the server right away and reports the
                    // outcome through the callback.
                    Games.Achievements.unlockImmediate(client,key).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>(){


                        @Override
                        public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {

                            if(updateAchievementResult.getStatus().isSuccess()){
                                synchronized (completeAchievementKeyLock) {
                                    completeAchievementKey = "";
                                }
                            }else{
                                synchronized (completeAchievementKeyLock) {
                                    // A failed key (offline, unknown id) goes behind the queued
                                    // keys and waits for the next call, instead of being resent at
                                    // once.
                                    synchronized (completeAchievementKeyList) {
                                        completeAchievementKeyList.add(completeAchievementKey);
                                    }
                                    completeAchievementKey = "";
                                }
                                return;
                            }
                            // Runs after every success so the queue drains one key at a time: with
                            // keys A then B queued, A is sent, its success clears it, and this
                            // call takes B.
                            CompleteAchievementInternal();
                        }
                    });
                }else{
                    // Reset client to re-login
                    client.disconnect();
                    client = null;
                    CompleteAchievementInternal();
                }

            }
        }else{
            client = new GoogleApiClient.Builder(UnityPlayer.currentActivity).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    CompleteAchievementInternal();
                }

                @Override
                public void onConnectionSuspended(int cause) {

                }
            }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    SignIn(connectionResult);
                }
            }).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
            client.connect();
        }
    }
}
