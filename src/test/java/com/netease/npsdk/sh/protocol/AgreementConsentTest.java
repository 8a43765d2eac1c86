/*
 * User agreement before login, from the SDK's start (NEOnlineHelper.onCreate) with the shipped
 * login settings (they name an under-age page, so the under-age variant is asked): Agree records
 * the consent and the login screen follows, and the next start does not ask again; Cancel reports
 * the refusal to the game and closes the agreement without a login screen.
 */
package com.netease.npsdk.sh.protocol;

import android.app.Activity;
import android.app.DialogFragment;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.nusdk.helper.NEOnlineHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Both tests start the SDK on a fresh activity and find the under-age agreement dialog by its
 * fragment tag.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementConsentTest {

    /**
     * Collects each loginFail reason. The cancel test expects the whole text to be
     * "cancle_user_protocol", so exactly one such report.
     */
    private final StringBuilder failures = new StringBuilder();

    /**
     * The listener is installed before onCreate so reports made during start are caught.
     * executePendingTransactions makes the dialog fragments that onCreate added findable by tag
     * right away.
     */
    private Activity start() {
        NPSDKHelper.loginListener = new NPLoginListener() {
            @Override
            public void loginSuccess(NPUserInfo userInfo) {
            }

            @Override
            public void loginFail(String reason) {
                failures.append(reason);
            }

            @Override
            public void loginUiClose() {
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NEOnlineHelper.onCreate(activity);
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    /**
     * The id is resolved by name with getIdentifier. Idling and then executing pending
     * transactions apply the dismiss and the next screen before the caller asserts.
     */
    private static void tap(Activity activity, DialogFragment dialog, String id) {
        dialog.getDialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void agreeRecordsConsentAndTheNextStartDoesNotAsk() {
        Activity activity = start();
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NeUserProtocolSureUnderAgeFragment");
        assertNotNull(agreement);
        tap(activity, agreement, "btn_agree");
        // Agree stores an agreement count of 1 through SPManager.
        assertEquals(1, SPManager.getAgreementShowNum(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("NeUserProtocolSureUnderAgeFragment"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NeThridLoginFragment"));

        // A second start in the same test, on a new activity; the stored count is expected to skip
        // the agreement and go straight to the login screen.
        Activity next = start();
        assertNull(next.getFragmentManager().findFragmentByTag("NeUserProtocolSureUnderAgeFragment"));
        assertNotNull(next.getFragmentManager().findFragmentByTag("NeThridLoginFragment"));
    }

    @Test
    public void cancelReportsTheRefusalAndClosesTheAgreement() {
        Activity activity = start();
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NeUserProtocolSureUnderAgeFragment");
        tap(activity, agreement, "btn_cancle");
        assertEquals("cancle_user_protocol", failures.toString());
        assertFalse(agreement.isAdded());
        // Cancel stores nothing: the count stays 0 and no login screen is added.
        assertEquals(0, SPManager.getAgreementShowNum(activity));
        assertNull(activity.getFragmentManager().findFragmentByTag("NeThridLoginFragment"));
    }
}
