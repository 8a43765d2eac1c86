/*
 * Analytics: the remote-debug deep link on DADebugSplashActivity and the WebView JS bridge
 * that DATracker adds (called directly, as a page's JS would).
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests drive DADebugSplashActivity through real lifecycles with VIEW intents and check the
 * outcome on the DATracker and RemoteDebugConfig singletons and in Robolectric's captured log.
 * State on those singletons carries from one link to the next within a test, so the order of the
 * steps inside linkErrorsAndRunningApp matters.
 */
@RunWith(RobolectricTestRunner.class)
public class MobidroidTest {

    private static Activity openLink(String link) {
        // The link goes in as the intent's data, where the splash reads it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup runs create, start and resume, so the link has been handled by the time the
        // activity is returned.
        return Robolectric.buildActivity(DADebugSplashActivity.class, intent).setup().get();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only error-level entries count, and a substring match is enough.
            if (item.type == Log.ERROR && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logLinkStartsSessionAndLaunchesApp() {
        // Remote debug must be enabled before the link opens; with it disabled the link is
        // refused, as the next test shows.
        DATracker.getInstance().enableRemoteDebug(true);
        Activity splash = openLink("ts2debug://debug?type=log&token=T1&upload=true");
        RemoteDebugConfig config = RemoteDebugConfig.getInstance();
        assertEquals("T1", config.getToken());
        assertTrue(config.isUploadEnabled());
        // With no other activity running, the splash starts the game's splash activity and
        // finishes itself.
        assertEquals("com.tortara.ts2mainlibrary.TS2NESplashActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linkErrorsAndRunningApp() {
        // This plain activity is what makes the app count as running when the splash opens next.
        Robolectric.buildActivity(Activity.class).setup();
        DATracker.getInstance().enableRemoteDebug(false);
        Activity splash = openLink("ts2debug://debug?type=log&token=T2");
        assertTrue(logged("remote debug is not enabled"));
        // The refused link also leaves upload off.
        assertFalse(RemoteDebugConfig.getInstance().isUploadEnabled());
        // two activities created: the app runs already, so the splash only closes
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        DATracker.getInstance().enableRemoteDebug(true);
        // An empty token value is refused with its own error, even though remote debug is enabled
        // again.
        openLink("ts2debug://debug?type=log&token=");
        assertTrue(logged("token is empty"));

        Activity visual = openLink("ts2debug://debug?type=abtest_visual&action=A");
        assertEquals("A", RemoteDebugConfig.getInstance().getVisualAction());
        // Unlike a log link, an abtest_visual link only stores its action, and the splash stays
        // open.
        assertFalse(visual.isFinishing());
    }

    @Test
    public void jsBridgeGivesDataAndTracks() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        DATracker tracker = DATracker.getInstance();
        tracker.addJavascriptInterface(webView, new JSONObject().put("appKey", "k"));
        // The bridge is fetched under the name DATracker registered it with, then called as page
        // JS would call it.
        AppWebViewInterface bridge = (AppWebViewInterface) shadowOf(webView).getJavascriptInterface("HubbleData");

        JSONObject data = new JSONObject(bridge.hubbledata_call_app());
        assertEquals("k", data.getString("appKey"));
        // Before setUserId the userId field falls back to the device id.
        assertEquals(DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication()), data.getString("userId"));
        tracker.setUserId("u1");
        assertEquals("u1", new JSONObject(bridge.hubbledata_call_app()).getString("userId"));

        assertTrue(bridge.hubbledata_track("{\"eventId\":\"open\"}"));
        assertTrue(bridge.hubbledata_track("not json"));
        // Malformed JSON still makes track return true but records no event, so only the first
        // call left an event.
        assertEquals(1, tracker.getTrackedEvents().size());
        assertEquals("open", tracker.getTrackedEvents().get(0).getString("eventId"));
    }
}
