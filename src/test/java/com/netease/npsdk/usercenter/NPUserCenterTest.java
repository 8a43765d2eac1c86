/*
 * Account persistence as the start of the SDK uses it: a login stored with AccountUtil and the
 * history list come back on the next start, and the stored user is logged in again
 * (AutoLoginDialog), whose switch-account button leads to the login screen instead; once the
 * login flag is cleared (logout), the next start shows a login screen instead. A login started
 * again in the same run checks the session again (ReLoginDialog): refused by the server, it shows
 * the server's message and the login screen of the stored login type. An answer that cannot be
 * read ends either dialog with the login-failed message and that login screen.
 */
package com.netease.npsdk.usercenter;

import android.app.Activity;
import android.app.Dialog;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.info.HistoryAccountsInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.usercenter.widget.ReLoginDialog;
import com.netease.npsdk.utils.ComReqTest;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NPUserCenterTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPUserCenter.instance().init(activity);
        UserInfo.setUserId(42);
        UserInfo.setSessionId("s42");
        UserInfo.setAccount("ann@example.org");
        UserInfo.setLoginType(3);
        AccountUtil.recordAccount(activity, true);
        HistoryAccountsInfo.setHistoryAccount(activity);
        // the next start: nothing left in memory
        IUtils.setLoginFlag(false);
        UserInfo.setUserId(0);
        UserInfo.setSessionId("");
        UserInfo.setAccount("");
        NPUserCenter.instance().init(activity);
    }

    @Test
    public void storedLoginIsLoggedInAgainOnTheNextStart() {
        assertEquals(1, NPUserCenter.instance().accountList.size());
        assertEquals(42, NPUserCenter.instance().accountList.get(0).userId);
        NPUserCenter.instance().startLogin();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        assertEquals(42, UserInfo.getUserId());
        assertEquals("s42", UserInfo.getSessionId());
        assertEquals("ann@example.org", UserInfo.getAccount());
    }

    @Test
    public void switchAccountLeavesTheAutoLoginForTheLoginScreen() {
        NPUserCenter.instance().startLogin();
        Dialog auto = ShadowDialog.getLatestDialog();
        auto.findViewById(ResourceUtils.getResourceId(activity, "switch_account")).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(auto.isShowing());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NeThridLoginFragment"));
    }

    @Test
    public void refusedSessionOnReLoginShowsTheLoginScreen() {
        SignInServer.start(); // knows no session of user 42
        IUtils.setLoginFlag(true);
        NPUserCenter.instance().startLogin();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReLoginDialog);
        ComReqTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NeEmailLoginFragment"));
        assertFalse(AccountUtil.restoreAccount(activity));
    }

    @Test
    public void unreadableAnswerEndsAtTheLoginScreen() {
        IPW truncated = new IPW(); // a login answer that stops after its result
        truncated.writeU16(NPSdkProtocol.LOGIN_RESP);
        truncated.writeU32(2);
        truncated.writeU16(0);
        SignInServer.start().route("/truncated/",
                ex -> SignInServer.send(ex, 200, "application/octet-stream", truncated.byteArray()));
        String base = NPConst.BASE_URL;
        try {
            for (boolean loggedInThisRun : new boolean[]{false, true}) {
                setUp();
                NPConst.BASE_URL = base + "/truncated";
                IUtils.setLoginFlag(loggedInThisRun);
                NPUserCenter.instance().startLogin();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals(loggedInThisRun, dialog instanceof ReLoginDialog);
                assertTrue(ComReqTest.waitFor(() -> !dialog.isShowing()));
                assertEquals("Login failed, please log in again.", ShadowToast.getTextOfLatestToast());
                activity.getFragmentManager().executePendingTransactions();
                assertNotNull(activity.getFragmentManager().findFragmentByTag("NeEmailLoginFragment"));
            }
        } finally {
            NPConst.BASE_URL = base;
        }
    }

    @Test
    public void loggedOutAccountGetsTheLoginScreen() {
        AccountUtil.setLoginFlag(activity, false);
        NPUserCenter.instance().startLogin();
        activity.getFragmentManager().executePendingTransactions();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof AutoLoginDialog);
        assertEquals(0, UserInfo.getUserId());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NeThridLoginFragment"));
    }
}
