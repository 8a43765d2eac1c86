/*
 * Real-name registration as the login handler opens it (NeRealNameAuthFragment, "pay"
 * false) for a logged-in user of the local sign-in server: an empty field keeps the button off,
 * a malformed ID number comes back with the server's reason, a valid one leads to the Sure screen,
 * whose Agree registers the name and opens NeHaveRealNameAuthFragment.
 */
package com.netease.npsdk.sh.protocol;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReqTest;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives one real-name form end to end against the local sign-in server, from the empty-field case
 * to the registered user.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    /**
     * The host activity. find and await both resolve through it, so it must be set before either
     * is called.
     */
    private Activity activity;

    /**
     * Searches the dialog window's decor view, because the form's views are in the dialog, not in
     * the activity.
     */
    private View find(DialogFragment screen, String id) {
        return screen.getDialog().getWindow().getDecorView()
                .findViewById(ResourceUtils.getResourceId(activity, id));
    }

    /** Idles the main looper while the network thread works, until a screen with the tag shows. */
    private DialogFragment await(String tag) {
        // Waits until both the fragment and its dialog exist. A fragment found before its dialog
        // is made would give find a null dialog.
        ComReqTest.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fills both fields and clicks upload only when it is enabled, so an empty field leaves the
     * button off without failing here.
     */
    private void upload(DialogFragment screen, String name, String number) {
        ((EditText) find(screen, "ed_real_name")).setText(name);
        ((EditText) find(screen, "ed_real_number")).setText(number);
        if (find(screen, "upload").isEnabled()) {
            find(screen, "upload").performClick();
        }
    }

    @Test
    public void idNumberIsCheckedThenRegistered() throws Exception {
        // Constants are initialised before the server starts, so the login request goes to the
        // local server.
        NPConst.init(RuntimeEnvironment.getApplication());
        SignInServer.start();
        String account = "real" + System.nanoTime() + "@example.com";
        // Logs in with the binary protocol, login type 3, and this account name and password.
        // Element 1 is the reader of the answer, and its first U16 of 0 is the success result.
        Object[] login = ComReqTest.call(NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new BoltrendLoginChunkBuilder(account, "secret-1", 3, ""));
        IPR reader = (IPR) login[1];
        assertEquals(0, reader.readU16());
        long userId = SignInServer.get().accounts().byName(account).userId;
        // Copies the server's user id and session into UserInfo so the form's requests are made as
        // this user; verified 0 marks the user as not yet verified.
        UserInfo.setUserId(userId);
        UserInfo.setSessionId(SignInServer.get().accounts().byName(account).session);
        UserInfo.setVerified(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPUserCenter.instance().init(activity);

        NeRealNameAuthFragment form = new NeRealNameAuthFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("pay", false);
        form.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().add(form, "NeRealNameAuthFragment").commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        // A second of main-looper time lets the dialog show before the first input.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // With an empty number, upload stays disabled and upload() makes no click.
        upload(form, "Li Ming", "");
        assertFalse(find(form, "upload").isEnabled());

        upload(form, "Li Ming", "110105199003071230");
        // The server's answer comes back off the main thread; error_msg is expected to show the
        // server's reason.
        ComReqTest.waitFor(() -> ((TextView) find(form, "error_msg")).length() > 0);
        assertEquals("The ID number is not valid", ((TextView) find(form, "error_msg")).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // This number is typed with spaces and still reaches the Sure screen. There the name "Li
        // Ming" is expected to show as "LiMing", without its space.
        upload(form, "Li Ming", "1101051990 0307123 9");
        DialogFragment sure = await("NeRealNameAuthSureFragment");
        assertNotNull(sure);
        assertEquals("LiMing", ((TextView) find(sure, "name")).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Agree should register the name: UserInfo becomes verified 1, and the server marks the
        // account verified and adult.
        find(sure, "btn_agree").performClick();
        assertNotNull(await("NeHaveRealNameAuthFragment"));
        assertEquals(1, UserInfo.getVerified());
        assertTrue(SignInServer.get().accounts().byUserId(userId).verified);
        assertTrue(SignInServer.get().accounts().byUserId(userId).adult);
    }
}
