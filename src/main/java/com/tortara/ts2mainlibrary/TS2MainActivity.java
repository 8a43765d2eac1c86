/*
 * Hosts the Unity player and forwards activity lifecycle events to NEOnlineHelper. The helper's
 * onCreate runs once: either at startup when READ_PHONE_STATE is already granted, or later when a
 * permission request started through PermissionHelper succeeds. Permission results carrying
 * PermissionHelper's request code are answered to Unity using the stored request key, and all
 * other request codes go to the superclass.
 */
package com.tortara.ts2mainlibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.netease.nusdk.helper.NEOnlineHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class TS2MainActivity extends UnityPlayerActivity {

    /**
     * Set once NEOnlineHelper.onCreate has run, so neither startup nor a later permission grant
     * calls it a second time.
     */
    private boolean initNEOnCreate = false;

    @SuppressLint("InlinedApi")
    public void OpenSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI points the system's app details settings screen at this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionHelper.REQUEST_PERMISSION_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean bIsSuccess = true;
                // Every requested permission must be granted; for example, results {GRANTED,
                // DENIED} end as a failure.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bIsSuccess = false;
                        break;
                    }
                }

                if (bIsSuccess) {
                    if (!initNEOnCreate) {
                        NEOnlineHelper.onCreate(this);
                        initNEOnCreate = true;
                    }

                    UnityPlayer.UnitySendMessage(PermissionHelper.RequestKey, PermissionHelper.GRANT_PERMISSION_SUCCESS, "");
                } else {
                    UnityPlayer.UnitySendMessage(PermissionHelper.RequestKey, PermissionHelper.GRANT_PERMISSION_FAILED, "");
                }

            } else {
                // An empty result array, which the system delivers when the request is
                // interrupted, also counts as a failure.
                UnityPlayer.UnitySendMessage(PermissionHelper.RequestKey, PermissionHelper.GRANT_PERMISSION_FAILED, "");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before content is added, which is why it comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Assigns the inherited player field a TS2UnityPlayer and makes that player the activity's
        // whole view.
        mUnityPlayer = new TS2UnityPlayer(this);
        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();

        // Without this permission, the helper's onCreate waits until onRequestPermissionsResult
        // reports every permission granted.
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            if (!initNEOnCreate) {
                NEOnlineHelper.onCreate(this);
                initNEOnCreate = true;
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        NEOnlineHelper.onStop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        NEOnlineHelper.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        NEOnlineHelper.onPause(this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        NEOnlineHelper.onRestart(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        NEOnlineHelper.onDestroy(this);
    }
}
