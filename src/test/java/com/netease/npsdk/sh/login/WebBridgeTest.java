/*
 * The SDK's web pages and their JS bridge (NeWebViewActivity + BoltrendJSAPI), opened where the
 * SDK opens them: a guest's bind prompt opens the register page in bind mode, where a new account
 * with a password is made that then logs in; the profile's change-password button opens the
 * account page, whose new password then logs in; closeView closes a page. Robolectric's WebView
 * runs no script, so the test does the page's part: it reads getConfig, posts to the page's
 * server API (the local server's WebPagesHandler) and calls the bridge.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.netease.npsdk.utils.ComReqTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private final List<Object> results = new ArrayList<Object>();

    private Object answer() {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** The page the activity opened last. */
    private static NeWebViewActivity page(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(NeWebViewActivity.class, intent).setup().get();
    }

    private static WebView web(NeWebViewActivity page) {
        return (WebView) page.findViewById(ResourceUtils.getResourceId(page, "webview"));
    }

    private static BoltrendJSAPI bridge(NeWebViewActivity page) {
        return (BoltrendJSAPI) shadowOf(web(page)).getJavascriptInterface(NeWebViewActivity.JS_NAME);
    }

    /** What the page's script posts: JSON to an API path on the page's own server. */
    private static JSONObject post(NeWebViewActivity page, String path, JSONObject body) throws Exception {
        Uri loaded = Uri.parse(shadowOf(web(page)).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(loaded.getScheme() + "://" + loaded.getAuthority() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    @Test
    public void guestBindsOnThePromptsPageAndResetsThePasswordOnTheAccountPage() throws Exception {
        NPSDKHelper.loginListener = new NPLoginListener() {
            public void loginSuccess(NPUserInfo userInfo) { results.add(userInfo); }
            public void loginFail(String reason) { results.add(reason); }
            public void loginUiClose() { results.add("closed"); }
        };
        SignInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPUserCenter.instance().init(activity);
        LoginInfo.mRealNameAuth = 0; // no real-name step after login here
        BoltrendLoginUtils.getInstance().onLogin(activity, "", "", 5); // guest
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeLoginPromptFragment") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NeLoginPromptFragment");
        prompt.getDialog().findViewById(ResourceUtils.getResourceId(activity, "bind")).performClick();
        long guest = ((NPUserInfo) answer()).userId;

        // the register page in bind mode: the page binds the guest to a new account with a password
        NeWebViewActivity page = page(activity);
        assertEquals("1", Uri.parse(shadowOf(web(page)).getLastLoadedUrl()).getQueryParameter("bind"));
        JSONObject auth = new JSONObject(bridge(page).getConfig("{\"key\":\"auth\"}"));
        assertEquals(guest, auth.getLong("userId"));
        String mail = "web" + System.nanoTime() + "@example.org";
        JSONObject bound = post(page, "/web/api/bind", new JSONObject().put("userId", guest)
                .put("ticket", auth.getString("ticket")).put("account", mail).put("password", "first-pass"));
        assertEquals(0, bound.getInt("code"));
        bridge(page).bindAccountComplete(bound.getJSONObject("user").toString());
        bridge(page).closeView();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        BoltrendLoginUtils.getInstance().onLogin(activity, mail, "first-pass", 3);
        long user = ((NPUserInfo) answer()).userId;
        assertEquals(bound.getJSONObject("user").getLong("userId"), user);

        // the profile's change-password button opens the account page, which sets a new password
        NPUserCenter.instance().openProfile();
        NeProfilePortActivity profile = Robolectric.buildActivity(NeProfilePortActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        profile.findViewById(ResourceUtils.getResourceId(profile, "change_pass")).performClick();
        page = page(profile);
        assertEquals(mail, bridge(page).getConfig("{\"key\":\"account\"}"));
        auth = new JSONObject(bridge(page).getConfig("{\"key\":\"auth\"}"));
        assertEquals(0, post(page, "/web/api/password", new JSONObject().put("userId", user)
                .put("ticket", auth.getString("ticket")).put("password", "second-pass")).getInt("code"));
        bridge(page).resetPwdComplete(1);
        page.onBackPressed(); // the task is done: back closes the page
        assertTrue(page.isFinishing());

        BoltrendLoginUtils.getInstance().onLogin(activity, mail, "first-pass", 3);
        assertEquals("Wrong account or password", answer());
        BoltrendLoginUtils.getInstance().onLogin(activity, mail, "second-pass", 3);
        assertEquals(user, ((NPUserInfo) answer()).userId);
    }
}
