/*
 * Splash screen built on NEOnlineSplashActivity: it paints a white background and, when the splash
 * ends, opens TS2MainActivity and finishes itself so that Back does not return here.
 */
package com.tortara.ts2mainlibrary;

import android.content.Intent;
import android.graphics.Color;

import com.netease.nusdk.helper.NEOnlineSplashActivity;

public class TS2NESplashActivity extends NEOnlineSplashActivity {

    //custom splash background color
    @Override
    public int getBackgroundColor(){
        return Color.WHITE;
    }

    //when splash end, start main content activity here
    @Override
    public void onSplashStop(){
        startActivity(new Intent(this, TS2MainActivity.class));
        finish();
    }
}
