/*
 * Handles a deep-link URI that configures remote debugging and then either relaunches the app or
 * closes. The query parameter type selects the branch; token, upload and action feed
 * RemoteDebugConfig. Only the log branch, an unknown or empty type, and a missing URI reach
 * closeOrLaunch, which launches the app only when few activities have been created and then
 * finishes this one.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.util.Logger;

public class DADebugSplashActivity extends Activity {
	private static final String LOG_TAG = "DADebugSplashActivity";

	private static final String ACTION_PARAM = "action";
	private static final String TYPE_PARAM = "type";
	private static final String TOKEN_PARAM = "token";
	private static final String UPLOAD_PARAM = "upload";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			Logger.error("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
			finish();
			return;
		}

		Uri uri = intent.getData();
		if (uri != null) {
			String type = uri.getQueryParameter(TYPE_PARAM);
			if (!TextUtils.isEmpty(type)) {
				String token = uri.getQueryParameter(TOKEN_PARAM);
				RemoteDebugConfig.getInstance().setDebugType(type);
				// Cleared on every debug link so an action from an earlier link does not carry
				// over; only the abtest_visual branch sets a new one.
				RemoteDebugConfig.getInstance().setVisualAction(null);
				if ("log".equals(type)) {
					startRemoteDebug(token);
					// A missing upload parameter reads as false.
					boolean upload = uri.getBooleanQueryParameter(UPLOAD_PARAM, false);
					RemoteDebugConfig.getInstance().setUploadEnabled(upload);
					closeOrLaunch(uri, 1);
				} else if ("abtest".equals(type)) {
				} else if ("abtest_visual".equals(type)) {
					// Like the abtest and visual branches, this branch does not call
					// closeOrLaunch, so the activity is not finished here.
					String action = uri.getQueryParameter(ACTION_PARAM);
					RemoteDebugConfig.getInstance().setVisualAction(action);
				} else if ("visual".equals(type)) {

				} else {
					closeOrLaunch(uri, 1);
				}
			} else {
				closeOrLaunch(uri, 1);
			}
		} else {
			closeOrLaunch(uri, 1);
		}
	}

	private void closeOrLaunch(Uri uri, int activityCountLimit) {
		// With the limit of 1, a count of 1 (for example only this splash was created) launches
		// the app, while a count of 2 means the app is already running and this activity just
		// closes.
		int activityCount = DATracker.getInstance().getCreateActivityCount();
		if (activityCount <= activityCountLimit) {
			launchApp(uri);
		}
		// Runs whether or not the app was launched, so this activity always closes here.
		finish();
	}

	private void startRemoteDebug(String token) {
		if (!TextUtils.isEmpty(token)) {
			if (RemoteDebugConfig.getInstance().isRemoteDebugEnabled()) {
				RemoteDebugConfig.getInstance().startRemoteDebug(token);
			} else {
				Logger.error("DA.RemoteDebug", "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
			}
		} else {
			Logger.error("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
		}
	}

	private void launchApp(Uri uri) {
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getAppPackageName());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getAppPackageName() {
		try {
			// Reads the package name back through PackageInfo; any failure is printed and null is
			// returned.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pi.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
