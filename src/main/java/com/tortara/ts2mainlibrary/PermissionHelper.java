/*
 * Checks and requests runtime permissions on behalf of Unity scripts, and reports the outcome by
 * UnitySendMessage to the object named by the caller. The request key and request code are static
 * so that TS2MainActivity.onRequestPermissionsResult can send the answer after the system dialog
 * closes.
 */
package com.tortara.ts2mainlibrary;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionHelper {

    public static boolean hasPermission(Activity activity, String permission)
    {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
            return true;

        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    public static String RequestKey;
    public static String GRANT_PERMISSION_SUCCESS = "GrantPermissionsSucess";
    public static String GRANT_PERMISSION_FAILED = "GrantPermissionsFailed";
    public static int REQUEST_PERMISSION_CODE = 100;

    public static void grantPermissions(Activity activity, String requestKey, String[] permissions) {

        // The key is stored before any branch, so the later asynchronous result handled in the
        // activity knows where to reply.
        RequestKey = requestKey;
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            // No runtime permissions before API 23, report success right away
            UnityPlayer.UnitySendMessage(requestKey, GRANT_PERMISSION_SUCCESS, "");
        } else if( permissions.length > 0 ) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION_CODE);
        } else {
            // An empty permission list is reported to Unity as a failure.
            UnityPlayer.UnitySendMessage(requestKey, GRANT_PERMISSION_FAILED, "");
        }
    }

}
