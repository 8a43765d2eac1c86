/*
 * Exposes two JavaScript-callable methods to a WebView: one returns the JSON given at construction
 * with a userId added, the other forwards an H5 event string to the DATracker singleton.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.netease.mobidroid.util.Logger;

import org.json.JSONObject;

public class AppWebViewInterface {
	private static final String LOG_TAG = "DA.AppWebViewInterface";

	private Context context;
	private JSONObject jsonData;

	AppWebViewInterface(Context context, JSONObject jsonData) {
		this.context = context;
		this.jsonData = jsonData;
	}

	@JavascriptInterface
	public String hubbledata_call_app() {
		try {
			// The new object is kept on the instance, so later calls write userId into the same
			// object.
			if (jsonData == null) {
				jsonData = new JSONObject();
			}
			DATracker da = DATracker.getInstance();
			String deviceId = DeviceUtils.getDeviceId(context);
			String userId = null;
			if (da != null) {
				userId = da.getUserId();
			}
			// The device id is used when there is no tracker or its user id is empty.
			if (TextUtils.isEmpty(userId)) {
				userId = deviceId;
			}
			jsonData.put("userId", userId);
			return jsonData.toString();
		} catch (Exception exc) {
			Logger.warn(LOG_TAG, exc.getMessage());
		}

		return null;
	}

	@JavascriptInterface
	public boolean hubbledata_track(String message) {
		Logger.debug(LOG_TAG, "receive js data->" + message);
		// Returns true whatever the tracker does with the message.
		DATracker.getInstance().trackH5Event(message);
		return true;
	}
}
