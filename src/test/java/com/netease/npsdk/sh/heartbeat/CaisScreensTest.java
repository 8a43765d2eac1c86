/*
 * Play-time limit screen: the play-time-used-up dialog (NeUserInCais) shows its notice and its
 * button ends the login (flag cleared, listener told the reason).
 */
package com.netease.npsdk.sh.heartbeat;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs under Robolectric, so the Activity, the FragmentManager and the main looper are simulated
 * in the JVM, and the test drives the clock itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CaisScreensTest {

    @Test
    public void timeUsedUpEndsLogin() {
        // A one-element array lets the anonymous listener store the reason, because a local it
        // captures must be effectively final. Null stays there if loginFail is never called.
        final String[] failed = new String[1];
        NPSDKHelper.loginListener = new NPLoginListener() {
            public void loginSuccess(NPUserInfo userInfo) { }
            public void loginFail(String reason) { failed[0] = reason; }
            public void loginUiClose() { }
        };
        // Setting the flag to true first means the last assertFalse shows that the button cleared
        // it, not that it was never set.
        IUtils.setLoginFlag(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NeUserInCais screen = new NeUserInCais();
        activity.getFragmentManager().beginTransaction().add(screen, "NeUserInCais").commitAllowingStateLoss();
        // Runs the add now instead of on a later looper pass, so the fragment has a dialog before
        // getDialog() is read.
        activity.getFragmentManager().executePendingTransactions();
        // Runs the work the dialog posted while it was being shown.
        ShadowLooper.idleMainLooper();
        View root = screen.getDialog().getWindow().getDecorView();
        TextView content = (TextView) root.findViewById(ResourceUtils.getResourceId(activity, "content"));
        // The test uses contains, not equals, so the shown text only has to include the notice
        // string.
        assertTrue(content.getText().toString().contains(ResourceUtils.getString(activity, "ne_sh_in_cais_content")));
        // The click debounce rejects taps in the first 600 ms of uptime; the test clock starts near 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.findViewById(ResourceUtils.getResourceId(activity, "btn_agree")).performClick();
        assertEquals("cais_time_out", failed[0]);
        assertFalse(IUtils.getLoginFlag());
    }
}
