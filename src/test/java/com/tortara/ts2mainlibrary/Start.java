/*
 * The program's start (README): Robolectric is the Android host. Starts the local sign-in
 * server, launches the manifest's MAIN/LAUNCHER activity, lets the splash end, lands on
 * TS2MainActivity and prints what is on screen: the activity, its visible views and texts, and the
 * dialogs that the login SDK shows. Not a test: surefire leaves it out unless named with -Dtest.
 */
package com.tortara.ts2mainlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.stub.server.SignInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SignInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The player grants the phone-state permission, so the SDK starts with the main screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(TS2NESplashActivity.class, launch).setup().get();
        print(splash);

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", starts " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(TS2MainActivity.class, next).setup().get();
        waitForServer();
        print(main);
    }

    /** Lets the SDK's requests to the local server come back and their answers reach the screen. */
    private static void waitForServer() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        printView(activity.getWindow().getDecorView(), "  ");
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("== fragment: " + fragment.getClass().getName());
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                printView(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), "  ");
            } else if (fragment.getView() != null) {
                printView(fragment.getView(), "  ");
            }
        }
        if (shadowOf(activity.getApplication()).getLatestDialog() != null) {
            System.out.println("== dialog: " + shadowOf(activity.getApplication()).getLatestDialog().getClass().getName());
        }
    }

    private static void printView(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
                // framework or generated id
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
