/*
 * The login ways from the SDK's login screens to the game's login listener, against the local
 * sign-in server: phone + SMS code (area-code picker) with real-name registration, account +
 * password (with captcha after repeated wrong passwords, switch account from both profile screens,
 * and the automatic login on the next start) and guest login from the More list with its saved
 * token, one-key login with the SIM's number (phone login without one) and WeChat login. After a
 * login no SDK screen is left over the game. During play the heartbeat's answers show the
 * time-left tip and the limit screens (time used up, hours closed to minors), none for an adult.
 */
package com.netease.npsdk.sh.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.stub.server.AccountStore;
import com.netease.npsdk.stub.server.CaisHandler;
import com.netease.npsdk.stub.server.SignInServer;
import com.netease.npsdk.stub.wechat.WeChatAuth;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.netease.npsdk.utils.ComReqTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

    private Activity activity;
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        NPSDKHelper.loginListener = new NPLoginListener() {
            public void loginSuccess(NPUserInfo userInfo) { results.add(userInfo); }
            public void loginFail(String reason) { results.add(reason); }
            public void loginUiClose() { results.add("closed"); }
        };
        SignInServer.start();
        newStart();
    }

    /** A start of the game: a new activity the SDK is started on, no login in memory. */
    private void newStart() {
        IUtils.setLoginFlag(false);
        UserInfo.setAccount("");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NPUserCenter.instance().init(activity);
        LoginInfo.mRealNameAuth = 0; // no real-name step after login here
    }

    private View find(String tag, String id) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f.getDialog().findViewById(ResourceUtils.getResourceId(activity, id));
    }

    /** Taps a view; the clock first moves past the screens' 600 ms double-tap guard. */
    private void click(String tag, String id) {
        tap(find(tag, id));
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
    }

    /** After a login: no SDK screen is left over the game, and the listener heard nothing more. */
    private void assertNothingLeft() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("[]", String.valueOf(activity.getFragmentManager().getFragments()));
        assertEquals("[]", String.valueOf(results));
    }

    /** Taps the entry of a login-type row whose label is the string resource label. */
    private void tapEntry(String tag, String row, String label) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        View entry = entry(find(tag, row), ResourceUtils.getString(activity, label));
        entry.performClick();
        activity.getFragmentManager().executePendingTransactions();
    }

    private static View entry(View v, String label) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                    return v;
                }
                View found = entry(child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the listener's next answer and hands it over. */
    private Object answer() {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    /** The server's user behind a loginSuccess answer. */
    private static AccountStore.Account userOf(Object answer) {
        return SignInServer.get().accounts().byUserId(((NPUserInfo) answer).userId);
    }

    /** A guest's login ends with the bind prompt; closing it hands the login to the game. */
    private Object guestAnswer() {
        waitFor(() -> !results.isEmpty() || activity.getFragmentManager().findFragmentByTag("NeLoginPromptFragment") != null);
        if (results.isEmpty()) {
            find("NeLoginPromptFragment", "close").performClick();
        }
        return answer();
    }

    /** The first login screen of the shipped settings (login choice), agreement ticked. */
    private void startAtLoginChoice() {
        NPUserCenter.instance().startLogin();
        ((CheckBox) find("NeThridLoginFragment", "check_protocol")).setChecked(true);
    }

    /**
     * The game opens the profile (portrait or landscape screen), switches the account there and
     * picks e-mail login on the login screen that opens.
     */
    private void switchAccount(Class<? extends Activity> profile) {
        NPUserCenter.instance().openProfile();
        Activity screen = Robolectric.buildActivity(profile, shadowOf(activity).getNextStartedActivity()).setup().get();
        tap(screen.findViewById(ResourceUtils.getResourceId(screen, "change_user")));
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) find("NeThridLoginFragment", "check_protocol")).setChecked(true);
        tapEntry("NeThridLoginFragment", "login_types", "ne_sh_login_type_email");
    }

    /** Guest login from the More list of the phone-number screen. */
    private Object guestLogin() {
        LoginInfo.mType = 0;
        NPUserCenter.instance().startLogin();
        ((CheckBox) find("NeLoginFragment", "check_protocol")).setChecked(true);
        click("NeLoginFragment", "other_login");
        tapEntry(MoreLoginFragment.class.getName(), "more_types", "ne_sh_login_type_quick");
        return guestAnswer();
    }

    private void passwordLogin(String account, String password) {
        ((EditText) find("NeEmailLoginFragment", "ed_account")).setText(account);
        ((EditText) find("NeEmailLoginFragment", "ed_password")).setText(password);
        click("NeEmailLoginFragment", "btn_login");
    }

    @Test
    public void accountPasswordLoginWithCaptcha() {
        startAtLoginChoice();
        tapEntry("NeThridLoginFragment", "login_types", "ne_sh_login_type_email");
        String ann = "ann" + System.nanoTime() + "@example.org";
        String bob = "bob" + System.nanoTime() + "@example.org";
        passwordLogin(ann, "ann-secret");
        assertEquals(ann, userOf(answer()).name);
        assertNothingLeft();
        switchAccount(NeProfilePortActivity.class);
        passwordLogin(bob, "bob-secret");
        assertEquals(bob, userOf(answer()).name);
        assertNothingLeft();
        switchAccount(NeProfileActivity.class);
        for (int i = 0; i < 3; i++) {
            passwordLogin(ann, "guess" + i);
            assertEquals("Wrong account or password", answer());
            assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        }
        passwordLogin(ann, "ann-secret");
        waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("verify") != null);
        View captcha = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String challenge = ((TextView) captcha.findViewWithTag("challenge")).getText().toString();
        ((EditText) captcha.findViewWithTag("answer")).setText(challenge.substring(challenge.length() - 4));
        captcha.findViewWithTag("verify").performClick();
        assertEquals(ann, userOf(answer()).name);
        newStart(); // the next start logs ann in again by herself (AutoLoginDialog)
        NPUserCenter.instance().startLogin();
        assertEquals(ann, userOf(answer()).name);
    }

    @Test
    public void guestLoginComesBackWithTheSavedToken() {
        AccountStore.Account guest = userOf(guestLogin());
        assertTrue(guest.guest);
        assertNothingLeft();
        // a new start after the stored account was cleared: only the guest token is left
        activity.getSharedPreferences(SPManager.PREFS_NPSDK_ACCOUNT, 0).edit().clear().commit();
        newStart();
        assertEquals(guest, userOf(guestLogin()));
    }

    @Test
    public void phoneAndSmsCodeLoginWithRealName() {
        LoginInfo.mType = 0; // the phone-number screen first
        LoginInfo.mRealNameAuth = 2;
        NPUserCenter.instance().startLogin();
        ((CheckBox) find("NeLoginFragment", "check_protocol")).setChecked(true);
        click("NeLoginFragment", "area_code_layout");
        ListView areas = (ListView) find("NeLoginFragment", "area_code_list");
        int pick = -1;
        for (int i = 0; i < areas.getCount(); i++) {
            if (String.valueOf(areas.getItemAtPosition(i)).endsWith("+852")) pick = i;
        }
        areas.performItemClick(null, pick, pick);
        assertEquals("852", ((TextView) find("NeLoginFragment", "area_code")).getText().toString());
        click("NeLoginFragment", "next");
        assertEquals(ResourceUtils.getString(activity, "toastmsg_phoneno_wrong"), ShadowToast.getTextOfLatestToast());
        String number = String.valueOf(90000000 + System.nanoTime() % 9999999);
        ((EditText) find("NeLoginFragment", "moble_number")).setText(number);
        click("NeLoginFragment", "next");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("VerifyCodeFragment") != null);
        assertEquals("+852 " + number, ((TextView) find("VerifyCodeFragment", "tv_mobile")).getText().toString());
        String code = SignInServer.get().accounts().verifyCode("852-" + number);
        ((EditText) find("VerifyCodeFragment", "ed_verify_code")).setText("000000".equals(code) ? "111111" : "000000");
        click("VerifyCodeFragment", "btn_login");
        assertEquals("The verify code is wrong or has expired", answer());
        ((EditText) find("VerifyCodeFragment", "ed_verify_code")).setText(code);
        click("VerifyCodeFragment", "btn_login");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeRealNameAuthFragment") != null);
        ((EditText) find("NeRealNameAuthFragment", "ed_real_name")).setText("Li Ming");
        ((EditText) find("NeRealNameAuthFragment", "ed_real_number")).setText("110105199003071239");
        click("NeRealNameAuthFragment", "upload");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeRealNameAuthSureFragment") != null);
        click("NeRealNameAuthSureFragment", "btn_agree");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeHaveRealNameAuthFragment") != null);
        click("NeHaveRealNameAuthFragment", "btn_agree");
        assertEquals("852-" + number, userOf(answer()).name);
        assertNothingLeft();
    }

    @Test
    public void oneKeyLoginWithTheSimNumber() throws Exception {
        for (Class<?> single : new Class<?>[] {OneKeyManager.class, QuickLogin.class}) {
            Field instance = single.getDeclaredField("sInstance"); // set up once per run, on an earlier app
            instance.setAccessible(true);
            instance.set(null, null);
        }
        LoginInfo.mType = 4;
        NPUserCenter.instance().startLogin(); // no number on the SIM: the phone-number screen
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeLoginFragment") != null);
        assertEquals(ResourceUtils.getString(activity, "ne_sh_one_key_token_error"), ShadowToast.getTextOfLatestToast());
        String number = String.valueOf(13900000000L + System.nanoTime() % 99999999);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        newStart();
        LoginInfo.mType = 4;
        NPUserCenter.instance().startLogin();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("OnekeyLoginFragment") != null);
        assertEquals(number.substring(0, 3) + "****" + number.substring(7),
                ((TextView) find("OnekeyLoginFragment", "moble_number")).getText().toString());
        ((CheckBox) find("OnekeyLoginFragment", "check_protocol")).setChecked(true);
        click("OnekeyLoginFragment", "one_pass");
        assertTrue(userOf(answer()).name.endsWith(number));
    }

    @Test
    public void weChatLoginNeedsTheApp() throws InterruptedException {
        startAtLoginChoice();
        tapEntry("NeThridLoginFragment", "login_types_third", "ne_sh_login_type_wx");
        assertEquals(ResourceUtils.getString(activity, "ne_sh_wx_not_installed"), ShadowToast.getTextOfLatestToast());
        PackageInfo app = new PackageInfo();
        app.packageName = WeChatAuth.PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(app);
        String name = "wx-ann" + System.nanoTime();
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, WeChatAuth.ACCOUNT_TYPE));
        Thread.sleep(600); // the large buttons' tap guard counts wall-clock time
        tapEntry("NeThridLoginFragment", "login_types_third", "ne_sh_login_type_wx");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(userOf(answer()).name.endsWith(name));
    }

    /** An account of the local sign-in server logs in by e-mail; a minor with real name confirms the play-time notice. */
    private AccountStore.Account plays(String name, boolean adult) {
        activity.getSharedPreferences(SPManager.PREFS_NPSDK_ACCOUNT, 0).edit().clear().commit();
        AccountStore.Account user = SignInServer.get().accounts().create(name + System.nanoTime() + "@example.org", "secret", false);
        user.verified = true;
        user.adult = adult;
        startAtLoginChoice();
        tapEntry("NeThridLoginFragment", "login_types", "ne_sh_login_type_email");
        passwordLogin(user.name, "secret");
        if (!adult) {
            waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeUserCaisLimitFragment") != null);
            click("NeUserCaisLimitFragment", "btn_agree");
        }
        assertEquals(user, userOf(answer()));
        return user;
    }

    /** Five minutes of play: the heartbeat's next answer. */
    private void playFiveMinutes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    @Test
    public void playTimeScreensDuringPlay() {
        LoginInfo.mRealNameAuth = 2;
        CaisHandler cais = SignInServer.get().cais();
        cais.setClosedHours(0, 0);
        AccountStore.Account kid = plays("kid", false);
        playFiveMinutes();
        assertTrue(waitFor(() -> String.format(ResourceUtils.getString(activity, "ne_sh_cais_limit_content"),
                HeartbeatConfig.sTime).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(HeartbeatConfig.sTime > 15);
        cais.setPlayed(kid.userId, CaisHandler.ALLOWED_MILLIS);
        playFiveMinutes();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeUserInCais") != null);
        click("NeUserInCais", "btn_agree");
        assertEquals("cais_time_out", answer());
        assertFalse(IUtils.getLoginFlag());

        plays("lee", false);
        cais.setClosedHours(0, 24);
        playFiveMinutes();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("NeUserCaisTimePeriod") != null);
        click("NeUserCaisTimePeriod", "btn_agree");
        assertEquals("cais_time_period", answer());

        cais.setClosedHours(0, 0);
        plays("ada", true);
        playFiveMinutes();
        assertNothingLeft();
    }
}
