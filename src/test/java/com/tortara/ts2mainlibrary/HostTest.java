/*
 * The game host: splash to main screen, the player view and
 * SDK start, permissions answered to Unity, the settings screen, the alarm notification and the
 * manifest meta-data.
 */
package com.tortara.ts2mainlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.provider.Settings;
import android.view.ViewGroup;

import com.netease.npsdk.usercenter.NPUserCenter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the game host against Robolectric: the splash screen hands over to TS2MainActivity, the
 * main screen holds a focused TS2UnityPlayer, and the SDK gets the activity only once the
 * phone-state permission is granted. Permission results reach Unity as a message naming the
 * callback object, and anything short of a full grant counts as failure. The test also covers the
 * settings intent, notifications from AlarmReceiver and metadata lookups. Tests in it share no
 * setup; each builds its own activity, and only mainShowsFocusedPlayerAndStartsSdk grants the
 * permission up front.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    /**
     * The one permission whose grant decides whether the SDK starts; it is used both as a
     * pre-granted permission and as the requested one.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Reads the newest message recorded by UnityPlayer; with no messages recorded, get(-1) throws
     * instead of returning null.
     */
    private static String lastUnityMessage() {
        List<String> messages = UnityPlayer.getSentMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void splashEndsInMainActivity() {
        Activity splash = Robolectric.buildActivity(TS2NESplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Three seconds of main-looper time let the splash's delayed hand-over run, so the next
        // started activity exists.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(TS2MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsFocusedPlayerAndStartsSdk() {
        // Granting before setup lets onCreate find the permission already held, so the SDK
        // receives the activity at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        TS2MainActivity main = Robolectric.buildActivity(TS2MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof TS2UnityPlayer);
        assertTrue(content.getChildAt(0).hasFocus());
        assertSame(main, NPUserCenter.instance().getActivityContext());
    }

    @Test
    public void permissionRequestAnsweredToUnity() {
        TS2MainActivity main = Robolectric.buildActivity(TS2MainActivity.class).setup().get();
        assertNotSame(main, NPUserCenter.instance().getActivityContext());
        PermissionHelper.grantPermissions(main, "Perm", PHONE);
        assertEquals(PHONE[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSION_CODE, PHONE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Perm.GrantPermissionsSucess()", lastUnityMessage());
        assertSame(main, NPUserCenter.instance().getActivityContext());
    }

    @Test
    public void partialOrEmptyGrantIsFailure() {
        TS2MainActivity main = Robolectric.buildActivity(TS2MainActivity.class).setup().get();
        // Two permissions are requested, but the result below carries one granted and one denied,
        // so a single denial must make the whole request fail.
        PermissionHelper.grantPermissions(main, "Perm", new String[]{PHONE[0], Manifest.permission.READ_EXTERNAL_STORAGE});
        main.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSION_CODE, PHONE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Perm.GrantPermissionsFailed()", lastUnityMessage());
        // An unrelated message is sent first, so the next assertion can only pass if the empty
        // result posts a fresh failure rather than the one left over from before.
        UnityPlayer.UnitySendMessage("x", "y", "");
        // An empty result, as when the request is cancelled, is also reported as failure.
        main.onRequestPermissionsResult(PermissionHelper.REQUEST_PERMISSION_CODE, new String[0], new int[0]);
        assertEquals("Perm.GrantPermissionsFailed()", lastUnityMessage());
        assertNotSame(main, NPUserCenter.instance().getActivityContext());
    }

    @Test
    public void openSettingsShowsAppDetails() {
        TS2MainActivity main = Robolectric.buildActivity(TS2MainActivity.class).setup().get();
        main.OpenSettings();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is "package:" plus the app's package name.
        assertEquals("package:com.tortara.ts2mainlibrary", intent.getDataString());
    }

    @Test
    public void alarmPostsNotificationOnItsChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // Two alarms are sent so the size check below shows that the second notification is added
        // next to the first and does not replace it.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("Message", "Play now"));
        new AlarmReceiver().onReceive(app, new Intent().putExtra("Message", "Again"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(AlarmReceiver.NotificationChannelId));
        ShadowNotificationManager nm = shadowOf(manager);
        assertEquals(2, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("TS2", shadowOf(n).getContentTitle().toString());
        assertEquals(TS2NESplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void metadataRead() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18480/", NeteaseUtil.GetMetadataString(app, "NPSDK_BASE_URL"));
        assertEquals(2001, NeteaseUtil.GetMetadataInt(app, "NPSDK_APP_ID"));
        // A key absent from the manifest gives 0 and no exception.
        assertEquals(0, NeteaseUtil.GetMetadataInt(app, "NO_SUCH_KEY"));
    }
}
