/*
 * The Unity player view that TS2MainActivity creates and shows as its whole content.
 */
package com.tortara.ts2mainlibrary;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class TS2UnityPlayer extends UnityPlayer {

    public TS2UnityPlayer(Context context) {
        super(context);
    }
}
