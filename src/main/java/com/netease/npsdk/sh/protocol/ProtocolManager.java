/*
 * Decides before login whether to show a user-agreement dialog and which of the two to show,
 * returning true only when one was shown.
 */
package com.netease.npsdk.sh.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;

public class ProtocolManager {

	/**
	 * 显示用户协议
	 * @deprecated
	 * @see #showUserProtocolBeforeLogin
	 * @param activity
	 */
	@Deprecated
	public static boolean showUserProtocol(Activity activity){

		// Always returns false without showing anything; showUserProtocolBeforeLogin is the
		// replacement.
		return false;
	}

	/**
	 * Checks run in order, each returning false: null activity, display flag off in LoginInfo,
	 * stored agreement count of 1, or an empty agreement or privacy URL. Example: a count of 0
	 * with both URLs set reaches the choice below.
	 */
	public static boolean showUserProtocolBeforeLogin(Activity activity){
		if (activity == null) {
			return false;
		}
		if (!LoginInfo.agreementShowFlagOpen()){
			return false;
		}
		int agreementShowNum = SPManager.getAgreementShowNum(activity);
		LogHelper.e("agreementShowNum " + agreementShowNum);
		if (agreementShowNum == 1) {
			return false;
		}
		if (TextUtils.isEmpty(LoginInfo.mAgreementUrl) || TextUtils.isEmpty(LoginInfo.mPrivacyUrl)) {
			return false;
		}
		//当儿童协议为空会显示老的协议
		if (TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)) {
			// Both variants receive the current user id as "userId" and are shown with state loss
			// allowed under a tag equal to their class name.
			NeUserProtocolSureFragment userProtocolFragment = new NeUserProtocolSureFragment();
			Bundle bundle = new Bundle();
			bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
			userProtocolFragment.setArguments(bundle);
			userProtocolFragment.showAllowingStateLoss(activity.getFragmentManager(), "NeUserProtocolSureFragment");
			return true;
		}else {
			NeUserProtocolSureUnderAgeFragment userProtocolFragment = new NeUserProtocolSureUnderAgeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("userId", String.valueOf(UserInfo.getUserId()));
			userProtocolFragment.setArguments(bundle);
			userProtocolFragment.showAllowingStateLoss(activity.getFragmentManager(), "NeUserProtocolSureUnderAgeFragment");
			return true;
		}

	}
}
