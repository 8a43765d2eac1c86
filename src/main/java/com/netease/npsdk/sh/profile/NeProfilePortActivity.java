/*
 * Shows the signed-in user's profile screen in portrait, with avatar, name, tag, SDK version and
 * buttons for profile editing, password management, account binding, help, switching user and the
 * two agreement pages. onCreate inflates the layout, takes the name from the launching intent and
 * wires the buttons to this activity, whose onNoDoubleClick routes each click by comparing view
 * ids with ids looked up by resource name. onResume re-reads the static UserInfo values and calls
 * showBindButton, so changes made in child screens appear when the user returns. A receiver for
 * the "FinishProfile" action is registered in onCreate and unregistered in onDestroy, and lets
 * other code close this screen.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

@Deprecated
public class NeProfilePortActivity extends BaseActivity {
    private TextView tvUserName;
    private TextView tvUserId;
    private Button btnUserBind;
    private NeCircleImageView imIcon;
    private String mUserName;
    private Button btnUserProfile;
    private Button btnChangePass;
    private Button btnUserHelp;
    private Button btnChangeUser;
    private LinearLayout llReming;
    /**
     * Any broadcast with the "FinishProfile" action finishes this activity; the receiver is
     * registered for that action in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NeProfilePortActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile_port"));
        // The name from the intent is only a first value, because onResume runs after onCreate and
        // overwrites the name with UserInfo.getUserName().
        mUserName = getIntent().getStringExtra("user_name");
        initView();
        IntentFilter profileFilter = new IntentFilter();
        profileFilter.addAction("FinishProfile");
        registerReceiver(broadcastReceiver, profileFilter);
    }

    /**
     * Looks up each view by resource name through ResourceUtils and registers this activity as
     * click listener for profile, change user, bind, change password, help and both agreement
     * views; the back arrow gets its own listener that finishes directly.
     */
    private void initView() {
        TextView tvSdkVersion = findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
        String prefix = ResourceUtils.getString(this, "ne_sh_version_prefix");
        tvSdkVersion.setText(prefix + NPConst.NPSDK_VERSION);
        llReming = findViewById(ResourceUtils.getResourceId(this, "reming"));
        ImageView imBack = findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imIcon = findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        // The default avatar drawable is set as background first, so a placeholder shows while
        // ImageLoader fetches the URL with the inherited mOptions; with no URL nothing is loaded
        // and the layout's own image stays.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName = findViewById(ResourceUtils.getResourceId(this, "user_name"));
        tvUserId = findViewById(ResourceUtils.getResourceId(this, "user_id"));

        // With a missing or empty user_name extra the view keeps its layout text until onResume
        // sets it.
        if (!ToolUtils.isEmpty(mUserName)) {
            tvUserName.setText(mUserName);
        }

        btnUserProfile = findViewById(ResourceUtils.getResourceId(this, "user_profile"));
        btnUserProfile.setOnClickListener(this);
        btnChangeUser = findViewById(ResourceUtils.getResourceId(this, "change_user"));
        btnChangeUser.setOnClickListener(this);

        btnUserBind = findViewById(ResourceUtils.getResourceId(this, "bind_account"));
        btnUserBind.setOnClickListener(this);

        btnChangePass = findViewById(ResourceUtils.getResourceId(this, "change_pass"));
        Drawable drawable_right = ResourceUtils.getDrawable(this, "ne_sh_btn_sdk_user_next_page");
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
        btnChangePass.setCompoundDrawables(null, null, drawable_right, null);
        btnChangePass.setOnClickListener(this);

        btnUserHelp = findViewById(ResourceUtils.getResourceId(this, "user_help"));
        btnUserHelp.setOnClickListener(this);

        TextView userAgreement = findViewById(ResourceUtils.getResourceId(this, "user_agreement"));
        TextView privacyPolicy = findViewById(ResourceUtils.getResourceId(this, "privacy_policy"));

        //设置下划线
        userAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        userAgreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
    }

    /**
     * Sets button visibility from UserInfo.getLoginType(), and is called from each onResume. Types
     * 1, 2, 3 and 11 hide the bind button and the reming row, 5 shows both, 7 shows bind but hides
     * profile and the row, and 8 and 9 hide bind, profile and the row. Types 5, 7, 8 and 9 also
     * hide change password when LoginInfo.mRealNameAuth is 1. Nothing here makes change password
     * or profile visible again, so once hidden they stay hidden while this activity lives. Other
     * type values leave the layout defaults.
     */
    void showBindButton() {
        switch (UserInfo.getLoginType()) {
            case 1:
                btnUserBind.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 5://访客登陆
                if (LoginInfo.mRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                }

                btnUserBind.setVisibility(View.VISIBLE);
                llReming.setVisibility(View.VISIBLE);
                break;
            case 2://手机号登录
                btnUserBind.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 11:
                btnUserBind.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 3://邮箱登陆
                btnUserBind.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 7:
                if (LoginInfo.mRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.VISIBLE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 8:
            case 9:
                if (LoginInfo.mRealNameAuth == 1) {
                    btnChangePass.setVisibility(View.GONE);
                }
                btnUserBind.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onNoDoubleClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(this, "user_help")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            // These static NPConst flags are set before NeWebViewActivity starts; request code 0
            // makes onActivityResult refresh avatar and name on return.
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.USER_HELP);
            startActivityForResult(intent, 0);
        } else if (view.getId() == ResourceUtils.getResourceId(this, "back")) {
            finish();
        } else if (view.getId() == ResourceUtils.getResourceId(this, "change_user")) {
            // Switching user runs in this order: the stored login setting is cleared, a broadcast
            // with action "ChangeUser_" plus the middle app id is sent, both login flags are
            // reset, and only then does the screen close.
            LoginSettings.getInstance(this).putLogin(false);

            Intent intent = new Intent();
            intent.setAction("ChangeUser_" + IUtils.getMiddleAppid());
            sendBroadcast(intent);

            IUtils.setLoginFlag(false);
            AccountUtil.setLoginFlag(this, false);
            this.finish();
        } else if (view.getId() == ResourceUtils.getResourceId(this, "change_pass")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            NPConst.IS_USER_CENTER = true;
            NPConst.IS_EMAIL_LOGIN = false;
            NPConst.IS_CLICK_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.USER_MANAGE);
            // The type extra follows the login type: 5 sends visitor, 9 google, 8 facebook, 7
            // wechat, 3 email and 2 mobile_pass. Types 1 and 11 send mobile when
            // UserInfo.getHasPswd() is 0 and mobile_pass otherwise, and any other type sends no
            // type extra.
            switch (UserInfo.getLoginType()) {
                case 5:
                    intent.putExtra("type", "visitor");
                    break;
                case 9:
                    intent.putExtra("type", "google");
                    break;
                case 8:
                    intent.putExtra("type", "facebook");
                    break;
                case 7:
                    intent.putExtra("type", "wechat");
                    break;
                case 3:
                    intent.putExtra("type", "email");
                    break;
                case 1:
                case 11:
                    if (UserInfo.getHasPswd() == 0) {
                        intent.putExtra("type", "mobile");
                    } else {
                        intent.putExtra("type", "mobile_pass");
                    }
                    break;
                case 2:
                    intent.putExtra("type", "mobile_pass");
                    break;
            }
            startActivity(intent);
        } else if (view.getId() == ResourceUtils.getResourceId(this, "bind_account")) {
            Intent intent = new Intent(this, NeWebViewActivity.class);
            NPConst.IS_EMAIL_LOGIN = false;
            intent.putExtra("url", NPConst.BIND_ACCOUNT_URL);
            intent.putExtra("type", "mobile");

            //邮箱绑定模板，true为1，false为3
            boolean isHaveEmail = false;
            // The list is only scanned when LoginInfo.mRegion is 0, and the loop stops at the
            // first entry of type 3. For types [5, 3] isHaveEmail ends true and template 1 is
            // sent; for [5, 7], or for any nonzero region, it stays false and template 3 is sent.
            if (LoginInfo.mRegion == 0) {
                for (LoginType type : LoginInfo.mListLoginTypes) {
                    LogHelper.log("type+++++++++" + type.getType());
                    LogHelper.log("type1+++++++++3");
                    if (type.getType() == 3) {
                        isHaveEmail = true;
                        break;
                    } else {
                        isHaveEmail = false;
                    }
                }
            }

            if (isHaveEmail) {
                intent.putExtra("template", 1);
            } else {
                intent.putExtra("template", 3);
            }

            // The bind extra is 1 for login type 5 and 2 for type 7; every other type starts the
            // page without it.
            switch (UserInfo.getLoginType()) {
                case 5://访客绑定手机
                    intent.putExtra("bind", 1);
                    break;
                case 7://微信绑定手机
                    intent.putExtra("bind", 2);
                    break;
            }

            startActivity(intent);
        } else if (view.getId() == ResourceUtils.getResourceId(this, "user_profile")) {
            // Started for result, so onActivityResult re-reads the avatar and name after the user
            // comes back from this screen.
            Intent intent = new Intent(this, NePersonalInfoActivity.class);
            startActivityForResult(intent, 0);
        } else if (view.getId() == ResourceUtils.getResourceId(this, "user_agreement")) {
            //跳转协议
            Intent intent = new Intent(this, NeUserHelpActivity.class);
            // Both agreement links open NeUserHelpActivity and differ only in the boolean extra
            // key, protocol here and private below.
            intent.putExtra("protocol", true);
            startActivity(intent);
        } else if (view.getId() == ResourceUtils.getResourceId(this, "privacy_policy")) {
            //跳转协议
            Intent intent = new Intent(this, NeUserHelpActivity.class);
            intent.putExtra("private", true);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, refreshing avatar, name, user
        // tag and button visibility from UserInfo; the tag is only written when the user id is
        // nonzero, otherwise the layout text stays.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());
        if (UserInfo.getUserId() != 0) {
            tvUserId.setText(UserInfo.getUserTag());
        }
        showBindButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android calls this before onResume for the launches with request code 0 (help and
        // personal info). It refreshes only avatar and name, and leaves tag and visibility to
        // onResume.
        LogHelper.log("url++++++++++" + UserInfo.getAvatarUrl());
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());
    }

    @Override
    public void onDestroy() {

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
