/*
 * Play Games through TSGSGPWrapper: support check, achievements screen after connecting, and
 * the unlock queue (in order, empty keys ignored); without the Play Games app nothing unlocks; an
 * unlock that fails offline is not resent at once, and goes out with the next call.
 */
package com.tortara.ts2mainlibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesAchievements;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives TSGSGPWrapper against a Play Games client faked in-process and a shadowed package
 * manager. Each test clears the wrapper's static client and installs a fresh activity as
 * UnityPlayer.currentActivity. Whether Play Games counts as present depends only on
 * installPlayGames registering its launcher activity. Unlock results are read from the shared
 * Games.Achievements list, so assertions look only at entries added by the current test.
 */
@RunWith(RobolectricTestRunner.class)
public class TSGSGPWrapperTest {

    private static final String PLAY_GAMES = "com.google.android.play.games";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The static client would otherwise survive from an earlier test and skip the connect path
        // these tests depend on.
        Field client = TSGSGPWrapper.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Registers a package with a MAIN/LAUNCHER activity, which is enough for IsSupported to report
     * true; without it, as in withoutPlayGamesNothingUnlocks, support is false.
     */
    private void installPlayGames() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PLAY_GAMES;
        pm.installPackage(info);
        ComponentName main = new ComponentName(PLAY_GAMES, PLAY_GAMES + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void achievementsShownAndUnlockedInOrder() {
        installPlayGames();
        assertTrue(TSGSGPWrapper.IsSupported());
        TSGSGPWrapper.ShowAchievement();
        ShadowLooper.idleMainLooper();
        assertEquals(PLAY_GAMES, shadowOf(activity).getNextStartedActivity().getPackage());

        TSGSGPWrapper.CompleteAchievement("ach_a");
        // The empty key is dropped, so only ach_a and ach_b should appear.
        TSGSGPWrapper.CompleteAchievement("");
        TSGSGPWrapper.CompleteAchievement("ach_b");
        ShadowLooper.idleMainLooper();
        List<String> unlocked = ((GamesAchievements) Games.Achievements).getUnlocked();
        // The unlocked list can hold entries from earlier tests, so only the tail starting at
        // ach_a is compared, which checks both order and that nothing else came after.
        assertEquals(Arrays.asList("ach_a", "ach_b"), unlocked.subList(unlocked.indexOf("ach_a"), unlocked.size()));
    }

    @Test
    public void withoutPlayGamesNothingUnlocks() {
        assertFalse(TSGSGPWrapper.IsSupported());
        TSGSGPWrapper.CompleteAchievement("ach_c");
        ShadowLooper.idleMainLooper();
        assertFalse(((GamesAchievements) Games.Achievements).getUnlocked().contains("ach_c"));
    }

    @Test
    public void failedUnlockWaitsForTheNextCall() {
        installPlayGames();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the device look offline, so the ach_d unlock fails.
        connectivity.setActiveNetworkInfo(null);
        TSGSGPWrapper.CompleteAchievement("ach_d");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 20 tasks are run; if a failed unlock kept re-posting itself, the queue would
        // never drain and the loop would end with the looper still busy.
        for (int i = 0; i < 20 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue("the failed unlock is resent without end", main.isIdle());

        connectivity.setActiveNetworkInfo(online);
        // The next call, made online, also sends the pending ach_d ahead of ach_e, which the index
        // comparison below checks.
        TSGSGPWrapper.CompleteAchievement("ach_e");
        ShadowLooper.idleMainLooper();
        List<String> unlocked = ((GamesAchievements) Games.Achievements).getUnlocked();
        assertTrue(unlocked.contains("ach_d"));
        assertTrue(unlocked.indexOf("ach_d") < unlocked.indexOf("ach_e"));
    }
}
