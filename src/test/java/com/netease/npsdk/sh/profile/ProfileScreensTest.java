/*
 * The profile screens opened by the user center for a logged-in user and their buttons, the
 * avatar picker loading the list from the local sign-in server and saving
 * the choice, and the help/agreement/privacy pages; plus the picker's bad-answer path.
 */
package com.netease.npsdk.sh.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.AutoGridView;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.stub.server.AccountStore;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds the screen it checks, either straight from an intent it makes or from the
 * intent the SDK just started. It then reads the next started activity, the broadcasts or the
 * toasts through Robolectric's shadows to see what a button did.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private Application app;
    /**
     * The server-side account made in setUp; the avatar test compares its avatar field with what
     * the picker saved.
     */
    private AccountStore.Account user;

    /**
     * Starts the local sign-in server and gives it a new account with a session; the nanoTime
     * suffix makes each account name distinct. It then fills UserInfo as a logged-in user with
     * login type 5, which the landscape test treats as an unbound guest. It also clears the
     * real-name flag, the region and the login-type list, so static state from another test does
     * not change which buttons appear.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NPConst.init(app);
        SignInServer.start();
        AccountStore store = SignInServer.get().accounts();
        user = store.create("profile" + System.nanoTime(), "pw-1", true);
        store.newSession(user);
        UserInfo.setUserId(user.userId);
        UserInfo.setSessionId(user.session);
        UserInfo.setUserName("Guest " + user.userId);
        UserInfo.setUserTag("ID " + user.userId);
        UserInfo.setAvatarUrl("");
        UserInfo.setLoginType(5);
        LoginInfo.mRealNameAuth = 0;
        LoginInfo.mRegion = 0;
        LoginInfo.mListLoginTypes = new ArrayList<LoginType>();
    }

    /**
     * Resolves the id by its resource name through ResourceUtils, then finds the view in the
     * activity.
     */
    private static View view(Activity a, String name) {
        return a.findViewById(ResourceUtils.getResourceId(a, name));
    }

    /** A tap a second after the last one, so the click debounce lets it through. */
    private static void tap(View v) {
        // Moving the main looper's clock on by a second puts this tap past the debounce window of
        // the previous one. assertTrue fails the test if performClick found no click listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
    }

    /** Runs the main looper while a worker thread talks to the server, until done is true. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs at most 200 rounds of 50 ms looper time plus 25 ms real sleep, so it waits about 5
        // s of wall time and 10 s of looper time. The last call must be true, or the test fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void landscapeProfileShowsUserAndButtonsOpenPages() {
        // The user name reaches the landscape screen as the "user_name" extra; the id line is
        // expected to show the tag set in setUp.
        Intent start = new Intent(app, NeProfileActivity.class).putExtra("user_name", UserInfo.getUserName());
        NeProfileActivity a = Robolectric.buildActivity(NeProfileActivity.class, start).setup().get();
        assertEquals("Guest " + user.userId, ((TextView) view(a, "user_name")).getText().toString());
        assertEquals("ID " + user.userId, ((TextView) view(a, "user_id")).getText().toString());
        assertEquals(ResourceUtils.getString(a, "ne_sh_version_prefix") + NPConst.NPSDK_VERSION,
                ((TextView) view(a, "boltend_sdk_version")).getText().toString());
        assertEquals(View.VISIBLE, view(a, "reming").getVisibility()); // guest not bound yet

        // guest, no real name: account manager, help, bind
        AutoGridView grid = (AutoGridView) view(a, "gridView");
        ProfileAdapter adapter = (ProfileAdapter) grid.getAdapter();
        assertEquals(3, adapter.getCount());
        // Grid item 2 is bind. It must start NeWebViewActivity on REGISTER_URL with bind 1 and
        // template 3.
        adapter.getView(2, null, grid).findViewById(ResourceUtils.getResourceId(a, "profile_item")).performClick();
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(NeWebViewActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(NPConst.REGISTER_URL, bind.getStringExtra("url"));
        assertEquals(1, bind.getIntExtra("bind", 0));
        assertEquals(3, bind.getIntExtra("template", 0));
        // Grid item 0 is the account manager, opened with type "visitor" for this guest.
        adapter.getView(0, null, grid).findViewById(ResourceUtils.getResourceId(a, "profile_item")).performClick();
        assertEquals("visitor", shadowOf(a).getNextStartedActivity().getStringExtra("type"));

        // The privacy link opens the help activity with the "private" flag that the last test maps
        // to the privacy URL.
        tap(view(a, "privacy_policy"));
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(NeUserHelpActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("private", false));

        // The flag is set true first so the assertion below can show that change_user cleared it.
        // change_user should also broadcast "ChangeUser_" plus the middle app id and finish the
        // profile.
        IUtils.setLoginFlag(true);
        tap(view(a, "change_user"));
        assertEquals("ChangeUser_" + IUtils.getMiddleAppid(),
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertFalse(IUtils.getLoginFlag());
        assertTrue(a.isFinishing());
    }

    @Test
    public void userCenterOpensPortraitProfileWhoseButtonsWork() {
        // Login type 1 with no password; for this user the portrait profile is expected to hide
        // bind_account.
        UserInfo.setLoginType(1);
        UserInfo.setHasPswd(0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NPUserCenter.instance().init(game);
        // openProfile starts the portrait activity from the game activity; the test builds that
        // activity from the started intent.
        NPUserCenter.instance().openProfile();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(NeProfilePortActivity.class.getName(), open.getComponent().getClassName());
        NeProfilePortActivity a = Robolectric.buildActivity(NeProfilePortActivity.class, open).setup().get();
        assertEquals("Guest " + user.userId, ((TextView) view(a, "user_name")).getText().toString());
        assertEquals(View.GONE, view(a, "bind_account").getVisibility());
        // the arrow built for the password button is shown on it
        assertNotNull(((Button) view(a, "change_pass")).getCompoundDrawables()[2]);

        // change_pass opens the user-manage URL with type "mobile"; user_profile then opens the
        // personal-info screen.
        tap(view(a, "change_pass"));
        Intent manage = shadowOf(a).getNextStartedActivity();
        assertEquals(NPConst.USER_MANAGE, manage.getStringExtra("url"));
        assertEquals("mobile", manage.getStringExtra("type"));
        tap(view(a, "user_profile"));
        assertEquals(NePersonalInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarPickerSavesChoiceOnServerAndInUserInfo() throws Exception {
        // The picker loads the avatar list from the local server off the main thread. The grid's
        // adapter is expected to stay null until that answer arrives, so the test waits for it.
        final NeSelectUserIconActivity a = Robolectric.buildActivity(NeSelectUserIconActivity.class).setup().get();
        final GridView grid = (GridView) view(a, "select_user_icon_grid_view");
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
        View save = view(a, "save");
        // Save starts disabled and is expected to turn on only after an avatar is picked.
        assertFalse(save.isEnabled());

        // Position 2 with id 2 picks the third avatar. Idling runs the click's main-thread work,
        // which enables save.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.isEnabled());
        tap(save);
        // Saving goes to the server off the main thread and then finishes the activity, so waiting
        // for isFinishing covers both steps.
        waitFor(a::isFinishing);
        String chosen = (String) grid.getAdapter().getItem(2);
        // Positions are 0-based but the image query is 1-based: position 2 gives img=3.
        assertTrue(chosen.endsWith("/user/avatars?img=3"));
        assertEquals(chosen, UserInfo.getAvatarUrl());
        // user.avatar is the server's record, so this shows the choice reached the server and not
        // only UserInfo.
        assertEquals(chosen, user.avatar);
        assertEquals(ResourceUtils.getString(a, "toastmsg_save_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarListThatIsNotJsonShowsNetworkError() throws Exception {
        // The static list URL is swapped and then restored in finally, so later tests see the real
        // list URL.
        String list = NPConst.GET_USER_AVATARS;
        NPConst.GET_USER_AVATARS = list + "?img=1"; // answers an image, not the list
        try {
            NeSelectUserIconActivity a = Robolectric.buildActivity(NeSelectUserIconActivity.class).setup().get();
            // Waits for any toast. The test expects the network-error one, because the image body
            // is not the JSON list.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(ResourceUtils.getString(a, "toastmsg_network_error"), ShadowToast.getTextOfLatestToast());
        } finally {
            NPConst.GET_USER_AVATARS = list;
        }
    }

    @Test
    public void helpActivityLoadsThePageItIsAskedFor() {
        // Fixed URLs give each flag a known page. "none" is outside the three flags and is
        // expected to load USER_HELP.
        LoginInfo.mAgreementUrl = NPConst.BASE_URL + "/web/agreement";
        LoginInfo.mPrivacyUrl = NPConst.BASE_URL + "/web/privacy";
        LoginInfo.mUnderAgeUrl = NPConst.BASE_URL + "/web/underage";
        String[][] cases = {{"protocol", LoginInfo.mAgreementUrl}, {"private", LoginInfo.mPrivacyUrl},
                {"underage", LoginInfo.mUnderAgeUrl}, {"none", NPConst.USER_HELP}};
        // Each case builds a fresh activity, and back is pressed through tap so the debounce lets
        // it through.
        for (String[] c : cases) {
            Intent intent = new Intent(app, NeUserHelpActivity.class).putExtra(c[0], true);
            NeUserHelpActivity a = Robolectric.buildActivity(NeUserHelpActivity.class, intent).setup().get();
            assertEquals(c[1], shadowOf((WebView) view(a, "help_web_view")).getLastLoadedUrl());
            tap(view(a, "back"));
            assertTrue(a.isFinishing());
        }
    }
}
