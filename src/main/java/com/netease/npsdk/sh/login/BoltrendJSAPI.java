/*
 * Exposes methods that JavaScript in a NeWebViewActivity page can call. The page can open a link
 * in another app, report the results of password reset, account binding and real-name submission,
 * close the view, and read login and configuration values. Each callback writes shared static user
 * state (UserInfo, LoginInfo, NPConst) or flags on the owning activity, and several then finish
 * that activity. getConfig picks its reply by a JSON "key" and always returns a string.
 */
package com.netease.npsdk.sh.login;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.heartbeat.HeartbeatUtils;
import com.netease.npsdk.sh.heartbeat.InCaisCommon;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上海h5支持功能
 */
public class BoltrendJSAPI {
    /**
     * Owning activity: every callback uses it to start intents, show toasts, set its flags or
     * finish it.
     */
    private NeWebViewActivity mActivity;
    /**
     * When true, a completed bind is also reported to the user center's bind listener.
     */
    private boolean hasBindCallback;

    public BoltrendJSAPI(NeWebViewActivity activity, boolean bindCallback){
        mActivity = activity;
        hasBindCallback = bindCallback;
    }

    @JavascriptInterface
    public void activateAccount(String url){
        //打开外部浏览器
        Intent intent = new Intent();
        // ACTION_VIEW with the URI the page supplies lets the system pick an app to handle it; the
        // web view then finishes.
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @JavascriptInterface
    public void resetPwdComplete(int code){
        LogHelper.log("code++++++++++++"+ LoginInfo.mType);
        if (code == 1)
            UserInfo.setHasPswd(1);
        // Cleared for every code, not only on success.
        mActivity.mCanWebGoBack = false;
    }

    @JavascriptInterface
    public void bindAccountComplete(String user_info){
        LogHelper.log("bindAccountComplete user_info++++++++++++"+ user_info);
        // For login type 5 the user id is saved as the bound guest uid, which LoginCommon checks
        // so that it stops showing the guest bind prompt.
        if (UserInfo.getLoginType() == 5){
            AppConfig.setBoundGuestUid(mActivity,UserInfo.getUserId());
        }
        mActivity.mCanWebGoBack = false;
        mActivity.finishAccountBind = true;
        if (hasBindCallback){
            NPUserCenter.instance().invokeBindListener(true, "bind_success");
        }
    }

    @JavascriptInterface
    public void closeView(){
        mActivity.finish();
    }

    @JavascriptInterface
    public void realNameSubmit(int code){
        LogHelper.log("code++++++++++++"+ code);
        if (code == 1)
            Toast.makeText(mActivity, ResourceUtils.getString(mActivity, "toastmsg_realname_success"),Toast.LENGTH_LONG).show();
        if (NPConst.IS_USER_CENTER){
            if (code == 1) {
                UserInfo.setVerified(1);
                // The stored no-real-name record is reset only when it names this user, so a
                // record for another user is left alone.
                if (InCaisCommon.isRecordNoRealNameUser(mActivity, String.valueOf(UserInfo.getUserId()))) {
                    InCaisCommon.recordNoRealNameUser(mActivity, "");
                }
                // The heartbeat starts only when mRealNameAuth is 2 and getAdult() returns 0.
                if (LoginInfo.mRealNameAuth == 2 && UserInfo.getAdult() == 0) {
                    //启动防沉迷定时
                    HeartbeatUtils.startHeartbeatServiceNow(mActivity);
                }
                mActivity.finish();
            }
        }else {
            // Outside the user-center flow, a success broadcasts the action built by
            // IUtils.transName("Pay") and closes the view; any other code reports pay failure 20
            // to the pay listener.
            if (code == 1) {
                UserInfo.setVerified(1);
                if (InCaisCommon.isRecordNoRealNameUser(mActivity, String.valueOf(UserInfo.getUserId()))) {
                    InCaisCommon.recordNoRealNameUser(mActivity, "");
                }
                Intent in = new Intent();
                in.setAction(IUtils.transName("Pay"));
                mActivity.sendBroadcast(in);
                mActivity.finish();
            }else{
                NPPayCenter.instance().getPayListener().payFail(20,"Fail");
            }
        }
    }

    /**
     * Reads the "key" field of the JSON argument and returns the matching value. It returns ""
     * when the JSON fails to parse, the key is unknown, or the case's condition is not met; for
     * example {"key":"lang"} returns NPConst.LANG.
     */
    @JavascriptInterface
    public String getConfig(String configs){
        String result = "";
        LogHelper.log("configs++++"+ configs);
        JSONObject object = null;
        String key = "";
        try{
            object = new JSONObject(configs);
            key = object.optString("key");
        }catch (JSONException e){
            e.printStackTrace();
        }

        switch (key){
            case "agreementUrl":
                result = LoginInfo.mAgreementUrl;
                LogHelper.log("agreementUrl++++"+ result);
                // Besides returning the URL, this case opens it in a new NeWebViewActivity;
                // privacyUrl does the same.
                Intent intent = new Intent(mActivity,NeWebViewActivity.class);
                //还原变量
                NPConst.IS_USER_CENTER = true;
                NPConst.IS_EMAIL_LOGIN = false;
                intent.putExtra("url", LoginInfo.mAgreementUrl);
                mActivity.startActivity(intent);
                break;
            case "privacyUrl":
                result = LoginInfo.mPrivacyUrl;
                LogHelper.log("privacyUrl++++"+ result);
                Intent intent_private = new Intent(mActivity,NeWebViewActivity.class);
                //还原变量
                NPConst.IS_USER_CENTER = true;
                NPConst.IS_EMAIL_LOGIN = false;
                intent_private.putExtra("url", LoginInfo.mPrivacyUrl);
                mActivity.startActivity(intent_private);
                break;
            case "lang":
                result = NPConst.LANG;
                break;
            case "auth":
                // Auth data is built only while logged in: userId, the session id as ticket,
                // hasPassword and loginType.
                if (IUtils.getLoginFlag()){
                    try {
                        JSONObject authJson = new JSONObject();
                        authJson.put("userId",UserInfo.getUserId());
                        authJson.put("ticket",UserInfo.getSessionId());
                        authJson.put("hasPassword",UserInfo.getHasPswd());
                        authJson.put("loginType",UserInfo.getLoginType());
                        result = authJson.toString();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                break;
            case "account":
                LogHelper.log("getLoginFlag++++++"+ IUtils.getLoginFlag());
                LogHelper.log("getAccount++++++"+ UserInfo.getAccount());
                // The account name is returned only for a logged-in user whose login type is
                // neither 5 nor 7.
                if (UserInfo.getLoginType() != 5 && UserInfo.getLoginType() != 7
                        && IUtils.getLoginFlag()){
                    result = UserInfo.getAccount();
                }
                break;
            case "areaCode":
                result = LoginInfo.mAreaCode;
                break;
        }
        return result;
    }

}
