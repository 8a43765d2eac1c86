/*
 * Splash screen of the SDK: paints the whole window with getBackgroundColor() and, after
 * SPLASH_MILLIS, calls onSplashStop(). Subclasses choose the colour and what follows the splash.
 */
package com.netease.nusdk.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NEOnlineSplashActivity extends Activity {

    static final long SPLASH_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        handler.postDelayed(stop, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // A splash closed early does not go on to the next screen.
        handler.removeCallbacks(stop);
        super.onDestroy();
    }

    public int getBackgroundColor() {
        return Color.BLACK;
    }

    public void onSplashStop() {
        finish();
    }
}
