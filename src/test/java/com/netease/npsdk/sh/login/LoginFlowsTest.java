/*
 * The login ways from the SDK's login screens to the game's login listener, against the sign-in
 * server stand-in: phone + SMS code (area-code picker), account + password (with captcha after
 * repeated wrong passwords, and the automatic login on the next start) and guest login with its
 * saved token, one-key login with the SIM's number (phone login without one) and WeChat login.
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
import com.netease.npsdk.stub.server.AccountStore;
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
        LoginInfo.isRealNameAuth = 0; // no real-name step after login here
    }

    private View find(String tag, String id) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f.getDialog().findViewById(ResourceUtils.getResourceId(activity, id));
    }

    /** Taps a view; the clock first moves past the screens' 600 ms double-tap guard. */
    private void click(String tag, String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        find(tag, id).performClick();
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

    private void passwordLogin(String account, String password) {
        ((EditText) find("NeEmailLoginFragment", "ed_account")).setText(account);
        ((EditText) find("NeEmailLoginFragment", "ed_password")).setText(password);
        click("NeEmailLoginFragment", "btn_login");
    }

    @Test
    public void accountPasswordLoginWithCaptcha() {
        startAtLoginChoice();
        tapEntry("NeThridLoginFragment", "login_types", "more_login_type");
        tapEntry("MoreLoginFragment", "more_types", "ne_sh_login_type_email");
        String ann = "ann" + System.nanoTime() + "@example.org";
        String bob = "bob" + System.nanoTime() + "@example.org";
        passwordLogin(ann, "ann-secret");
        assertEquals(ann, userOf(answer()).name);
        passwordLogin(bob, "bob-secret");
        assertEquals(bob, userOf(answer()).name);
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
        startAtLoginChoice();
        tapEntry("NeThridLoginFragment", "login_types", "more_login_type");
        tapEntry("MoreLoginFragment", "more_types", "ne_sh_login_type_quick");
        AccountStore.Account guest = userOf(guestAnswer());
        assertTrue(guest.guest);
        // a new start after the stored account was cleared: only the guest token is left
        activity.getSharedPreferences(SPManager.PERFS_NPSDK_ACCOUNT, 0).edit().clear().commit();
        newStart();
        startAtLoginChoice();
        tapEntry("NeThridLoginFragment", "login_types", "more_login_type");
        tapEntry("MoreLoginFragment", "more_types", "ne_sh_login_type_quick");
        assertEquals(guest, userOf(guestAnswer()));
    }

    @Test
    public void phoneAndSmsCodeLogin() {
        LoginInfo.mType = 0; // the phone-number screen first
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
        String code = SignInServer.get().accounts().verifyCode("852-" + number);
        ((EditText) find("VerifyCodeFragment", "ed_verify_code")).setText("000000".equals(code) ? "111111" : "000000");
        click("VerifyCodeFragment", "btn_login");
        assertEquals("The verify code is wrong or has expired", answer());
        ((EditText) find("VerifyCodeFragment", "ed_verify_code")).setText(code);
        click("VerifyCodeFragment", "btn_login");
        assertEquals("852-" + number, userOf(answer()).name);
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
}
