/*
 * The first login screen as the SDK's start shows it with the shipped settings (type 1: the
 * login-choice screen NeThridLoginFragment) and the visitor bind tip: the agreement links open
 * their pages in WebActivity and a login goes on while the agreement is ticked, but is refused
 * with its message without the tick; a guest gets the bind tip on login, and no longer once the
 * guest account is bound.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.stub.server.AccountStore;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.nusdk.helper.NEOnlineHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so each test builds its activities itself from the intents that clicks
 * record.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginScreenTest {

    @Before
    public void setUp() {
        // Starts the local sign-in server again before each test.
        SignInServer.start();
        // the user agreed to the user agreement on an earlier start
        SPManager.setAgreementShowNum(RuntimeEnvironment.getApplication(), 1);
    }

    /**
     * Gives a new start of the game: a new activity with the SDK's onCreate run on it. The pending
     * transactions are then executed so the first login screen's fragment can be found by tag at
     * once.
     */
    private static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NEOnlineHelper.onCreate(activity);
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    private static View view(Activity activity, String tag, String id) {
        // If no fragment has this tag, the cast works on null and getDialog() throws. The test
        // then fails right here when a screen is missing.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // The id is resolved by its resource name in the activity's package, not through an R
        // constant.
        return fragment.getDialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * Clicks the view, then repeats 20 times: move the main looper on 200 ms, run pending fragment
     * transactions, and sleep 50 ms of real time. This gives work on other threads time to post
     * back, and lets the screens it opens get added. In total that is 4 s of looper time and about
     * 1 s of wall time. An interrupt ends the wait early.
     */
    private static void tap(Activity activity, View view) {
        view.performClick();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            activity.getFragmentManager().executePendingTransactions();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void linksOpenTheirPagesAndATickedLoginGoesOn() {
        Activity activity = start();
        TextView protocol = (TextView) view(activity, "NeThridLoginFragment", "tv_protocol");
        Spanned text = (Spanned) protocol.getText();
        List<String> opened = new ArrayList<String>();
        // Each clickable span of the agreement text is clicked in the order getSpans returns. The
        // URLs are collected in that order and compared as an ordered list below.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(protocol);
            // Takes the intent that the span's click started. A link that starts nothing gives
            // null and fails on the next line.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            // The page is built from that intent, so its WebView loads whatever URL the intent
            // carries, and getLastLoadedUrl reads it back.
            WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()));
            opened.add(shadowOf(web).getLastLoadedUrl());
        }
        // Exactly three links are expected, in this order: agreement, privacy and underage pages
        // under NPConst.BASE_URL.
        assertEquals(Arrays.asList(NPConst.BASE_URL + "/web/agreement", NPConst.BASE_URL + "/web/privacy",
                NPConst.BASE_URL + "/web/underage"), opened);

        ViewGroup row = (ViewGroup) view(activity, "NeThridLoginFragment", "login_types");
        tap(activity, row.getChildAt(0)); // phone
        // With the box ticked as shipped, the phone entry opens NeLoginFragment.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NeLoginFragment"));
    }

    @Test
    public void loginWithoutTheTickIsRefused() {
        Activity activity = start();
        ((CheckBox) view(activity, "NeThridLoginFragment", "check_protocol")).setChecked(false);
        ViewGroup row = (ViewGroup) view(activity, "NeThridLoginFragment", "login_types");
        tap(activity, row.getChildAt(0)); // phone
        assertNull(activity.getFragmentManager().findFragmentByTag("NeLoginFragment"));
        assertEquals(activity.getString(activity.getResources().getIdentifier(
                "toastmsg_please_agree_to_the_service_agreement", "string", activity.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestGetsTheBindTipUntilBound() {
        Activity first = start();
        ViewGroup row = (ViewGroup) view(first, "NeThridLoginFragment", "login_types");
        // The last child of login_types is the guest entry.
        tap(first, row.getChildAt(row.getChildCount() - 1)); // guest
        // Keeps the guest's id so the later starts can be checked to log in the same user.
        long guest = UserInfo.getUserId();
        AccountStore accounts = SignInServer.get().accounts();
        // the guest's real name (an adult) is registered, so the next login needs no registration
        assertNull(accounts.registerRealName(accounts.byUserId(guest), "Ann Lee", "110105198001010016"));

        Activity second = start();
        // The decor view itself does nothing when tapped. tap is used here for its looper and
        // transaction pumping while auto-login finishes.
        tap(second, second.getWindow().getDecorView()); // auto-login runs
        assertEquals(guest, UserInfo.getUserId());
        // The same user id shows that auto-login reused the guest. The prompt fragment is the bind
        // tip for the still unbound guest.
        assertNotNull(second.getFragmentManager().findFragmentByTag("NeLoginPromptFragment"));

        // the guest binds the account from the user center's bind page
        NPUserCenter.instance().openProfile();
        // Started activities are only recorded, so the profile screen is built by hand from the
        // intent that openProfile started.
        NeProfilePortActivity profile = Robolectric.buildActivity(NeProfilePortActivity.class,
                shadowOf(second).getNextStartedActivity()).setup().get();
        profile.findViewById(profile.getResources().getIdentifier("bind_account", "id", profile.getPackageName())).performClick();
        // The click on bind_account started this web page activity; it is built from that recorded
        // intent.
        NeWebViewActivity page = Robolectric.buildActivity(NeWebViewActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(page.getResources().getIdentifier("webview", "id", page.getPackageName()));
        // the page reports the bound account through the bridge
        ((BoltrendJSAPI) shadowOf(web).getJavascriptInterface(NeWebViewActivity.JS_NAME)).bindAccountComplete("{}");

        Activity third = start();
        tap(third, third.getWindow().getDecorView());
        assertEquals(guest, UserInfo.getUserId());
        // Same user logged in again, but no bind tip once the account is bound.
        assertNull(third.getFragmentManager().findFragmentByTag("NeLoginPromptFragment"));
    }
}
