/*
 * Stand-in for Play Games' achievements service: a connected client's unlocks succeed and are
 * kept in memory in the order they arrived; a client that is not connected gets SIGN_IN_REQUIRED,
 * and one on a device without a network NETWORK_ERROR, as an immediate unlock needs the server.
 * The achievements screen intent opens the Play Games app.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

public class GamesAchievements implements Achievements {

    static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final List<String> unlocked = new ArrayList<String>();

    @Override
    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW_ACHIEVEMENTS).setPackage("com.google.android.play.games");
    }

    @Override
    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, final String id) {
        final Status status;
        if (client == null || !client.isConnected()) {
            status = new Status(Status.SIGN_IN_REQUIRED);
        } else if (!isOnline(client.getContext())) {
            status = new Status(Status.NETWORK_ERROR);
        } else {
            synchronized (unlocked) {
                if (!unlocked.contains(id)) {
                    unlocked.add(id);
                }
            }
            status = new Status(Status.SUCCESS);
        }
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public String getAchievementId() {
                return id;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The achievement ids unlocked so far, in order. */
    public List<String> getUnlocked() {
        synchronized (unlocked) {
            return new ArrayList<String>(unlocked);
        }
    }
}
