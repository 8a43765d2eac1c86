/*
 * Shows the signed-in user's profile screen: avatar, name, tag, SDK version, and a grid of option
 * items chosen from the current login type. onCreate builds the views and registers a receiver for
 * the "FinishProfile" action, which onDestroy unregisters. onStart rebuilds the option grid each
 * time the screen becomes visible, while onResume and onActivityResult refresh the avatar and name
 * from the static UserInfo. Grid taps route by item id to handlers that set static NPConst flags
 * and open NeWebViewActivity with url, type, template and bind extras. The change-user button
 * broadcasts a per-app action and clears login flags before finishing.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.AutoGridView;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 用户中心页
 */
public class NeProfileActivity extends BaseActivity {

    /**
     * Item ids passed to ProfileAdapter and matched in the grid click listener; the three values
     * must stay distinct because showBindButton collects them in a set.
     */
    public static final int ITEM_USER_HELP = 2;

    public static final int ITEM_ACCOUNT_MANAGER = 1;

    public static final int ITEM_BIND_ACCOUNT = 3;

    private AutoGridView gridview;

    private Button btnChangeUser, btnUserProfile;

    private NeCircleImageView imIcon;

    /**
     * Name from the "user_name" intent extra; it is shown only until onResume overwrites the label
     * with UserInfo.getUserName().
     */
    private String mUserName;

    private TextView tvUserName;

    private TextView tvUserId;

    /**
     * Reminder row hidden for login types 1, 2, 3, 7, 8, 9 and 11; only login type 5 can make it
     * visible, when the bound guest uid differs from the current user id.
     */
    private LinearLayout llReming;

    private ProfileAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);//将屏幕设置为全屏幕
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile"));
        // May be null when the extra is absent; initView then leaves the name label as the layout
        // set it.
        mUserName = getIntent().getStringExtra("user_name");
        initView();

        //退出Activity的广播
        IntentFilter finishFilter = new IntentFilter();
        // Receipt of this action calls close(); registration here is paired with unregistering in
        // onDestroy so the receiver is not left attached after the activity dies.
        finishFilter.addAction("FinishProfile");
        registerReceiver(broadcastReceiver, finishFilter);
    }

    private void initView() {

        gridview = (AutoGridView) findViewById(ResourceUtils.getResourceId(this, "gridView"));
        TextView tvSdkVersion = (TextView) findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
        String prefix = ResourceUtils.getString(this, "ne_sh_version_prefix");
        tvSdkVersion.setText(prefix + NPConst.NPSDK_VERSION);
        llReming = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "reming"));
        ImageView imBack = (ImageView) findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        imIcon = (NeCircleImageView) findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        // The default drawable is set as the background first so a placeholder shows while
        // ImageLoader fetches the avatar asynchronously; with an empty url the view keeps its
        // layout image.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_name"));
        tvUserId = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_id"));
        if (!ToolUtils.isEmpty(mUserName)) {
            tvUserName.setText(mUserName);
        }

        btnChangeUser = (Button) findViewById(ResourceUtils.getResourceId(this, "change_user"));
        btnChangeUser.setOnClickListener(this);

        btnUserProfile = (Button) findViewById(ResourceUtils.getResourceId(this, "user_profile"));
        btnUserProfile.setOnClickListener(this);

        //用户协议
        TextView btnUserAgreement = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_agreement"));
        //隐私条款
        TextView btnPrivacyPolicy = (TextView) findViewById(ResourceUtils.getResourceId(this, "privacy_policy"));
        //对Agreement和PrivacyPolicy文字添加下划线
        btnUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnUserAgreement.setOnClickListener(this);
        btnPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so returning from a web page or the personal-info screen rebuilds
        // the grid from the current login type and real-name state.
        showBindButton();
    }

    private void showBindButton() {
        // LinkedHashSet keeps insertion order, which becomes the grid order, and drops duplicates.
        // Example: login type 7 with mRealNameAuth 0 yields [1, 2, 3], i.e. account manager,
        // help, bind; with mRealNameAuth 1 it yields [2, 3].
        Set<Integer> optionList = new LinkedHashSet<Integer>();
        // A login type not listed adds no items, leaving an empty grid, and leaves llReming and
        // the profile button as they were.
        switch (UserInfo.getLoginType()) {

            case 1:
            case 2:
            case 3:
            case 11:
                llReming.setVisibility(View.GONE);
                optionList.add(ITEM_ACCOUNT_MANAGER);
                optionList.add(ITEM_USER_HELP);
                break;
            case 7:
                if (LoginInfo.mRealNameAuth != 1) {
                    optionList.add(ITEM_ACCOUNT_MANAGER);
                }
                optionList.add(ITEM_USER_HELP);
                optionList.add(ITEM_BIND_ACCOUNT);
                // For login types 7, 8 and 9 the personal-info button is hidden.
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 8:
            case 9:
                if (LoginInfo.mRealNameAuth != 1) {
                    optionList.add(ITEM_ACCOUNT_MANAGER);
                }
                optionList.add(ITEM_USER_HELP);
                btnUserProfile.setVisibility(View.GONE);
                llReming.setVisibility(View.GONE);
                break;
            case 5:
                if (LoginInfo.mRealNameAuth != 1) {
                    optionList.add(ITEM_ACCOUNT_MANAGER);
                }
                optionList.add(ITEM_USER_HELP);
                optionList.add(ITEM_BIND_ACCOUNT);
                // A guest account whose id matches the stored bound guest uid hides the reminder;
                // any other guest sees it.
                if (AppConfig.getBoundGuestUid(this) == UserInfo.getUserId()) {
                    llReming.setVisibility(View.GONE);
                } else {
                    llReming.setVisibility(View.VISIBLE);
                }
                break;
        }


        mAdapter = new ProfileAdapter(this, new ArrayList<Integer>(optionList));
        // Two columns in landscape, one otherwise.
        gridview.setNumColumns(NPUserCenter.instance().isLandScreen() ? 2 : 1);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setVerticalSpacing(dip2pixel(8.0F));  //设置竖直方向的间距
        gridview.setAdapter(mAdapter);
        // The listener maps item ids back to handlers; an id outside the three constants does
        // nothing.
        mAdapter.setItemClickListener(new ProfileAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                if (itemId == ITEM_ACCOUNT_MANAGER) {
                    onAccountManagerClick();
                } else if (itemId == ITEM_USER_HELP) {
                    onUserHelpClick();
                } else if (itemId == ITEM_BIND_ACCOUNT) {
                    onBindAccountClick();
                }
            }
        });
    }

    /**
     * Sets shared static NPConst flags before launching; being static they stay set after this
     * screen closes, so other screens read these values.
     */
    private void onUserHelpClick() {

        Intent intent = new Intent(NeProfileActivity.this, NeWebViewActivity.class);
        NPConst.IS_USER_CENTER = true;
        NPConst.IS_EMAIL_LOGIN = false;
        intent.putExtra("url", NPConst.USER_HELP);
        startActivity(intent);
    }

    private void onAccountManagerClick() {
        Intent intent = new Intent(NeProfileActivity.this, NeWebViewActivity.class);
        NPConst.IS_USER_CENTER = true;
        NPConst.IS_EMAIL_LOGIN = false;
        NPConst.IS_CLICK_EMAIL_LOGIN = false;
        intent.putExtra("url", NPConst.USER_MANAGE);

        // The type extra is chosen from the login type; for example type 1 or 11 sends "mobile"
        // when getHasPswd() is 0 and "mobile_pass" otherwise. An unlisted type sends no type
        // extra.
        switch (UserInfo.getLoginType()) {

            case 2:
                intent.putExtra("type", "mobile_pass");
                break;
            case 8:
                intent.putExtra("type", "facebook");
                break;
            case 1:
            case 11:
                if (UserInfo.getHasPswd() == 0) {
                    intent.putExtra("type", "mobile");
                } else {
                    intent.putExtra("type", "mobile_pass");
                }
                break;
            case 7:
                intent.putExtra("type", "wechat");
                break;
            case 5:
                intent.putExtra("type", "visitor");
                break;
            case 3:
                intent.putExtra("type", "email");
                break;
            case 9:
                intent.putExtra("type", "google");
                break;
        }
        startActivity(intent);

    }

    /**
     * Unlike the other two handlers it leaves IS_USER_CENTER untouched and only clears
     * IS_EMAIL_LOGIN.
     */
    private void onBindAccountClick() {
        Intent intent = new Intent(NeProfileActivity.this, NeWebViewActivity.class);
        NPConst.IS_EMAIL_LOGIN = false;

        intent.putExtra("url", NPConst.REGISTER_URL);
        intent.putExtra("type", "mobile");
        // isHave records whether the configured login type list contains the type checked for the
        // region: type 3 for region 0, type 1 for region 1; any other region leaves it false.
        boolean isHave = false;
        if (LoginInfo.mRegion == 0) {
            for (LoginType type : LoginInfo.mListLoginTypes) {
                LogHelper.log("type+++++++++" + type.getType());
                LogHelper.log("type1+++++++++3");
                if (type.getType() == 3) {
                    isHave = true;
                    break;
                }
            }
        } else if (LoginInfo.mRegion == 1) {
            for (LoginType type : LoginInfo.mListLoginTypes) {
                if (type.getType() == 1) {
                    isHave = true;
                    break;
                }
            }
        }
        // Example: region 1 with list types [1, 7] finds 1, so template is 1; region 0 with the
        // same list finds no 3, so template is 3.
        if (isHave) {
            intent.putExtra("template", 1);
        } else {
            intent.putExtra("template", 3);
        }
        // bind is 1 for login type 5 and 2 for type 7; other types send no bind extra, and the
        // grid only offers this item for 5 and 7.
        switch (UserInfo.getLoginType()) {

            case 5:
                intent.putExtra("bind", 1);

                break;

            case 7:
                intent.putExtra("bind", 2);

                break;
        }
        startActivity(intent);
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Dispatches by comparing the view id against ids looked up by resource name; branches
        // marked no action fall through without doing anything.
        int viewId = v.getId();
        if (viewId == (ResourceUtils.getResourceId(this, "user_help"))) {
            // no action
        } else if (viewId == (ResourceUtils.getResourceId(this, "back"))) {
            finish();
        } else if (viewId == (ResourceUtils.getResourceId(this, "change_user"))) {
            // Clears the persisted login setting first, then broadcasts "ChangeUser_" plus the app
            // id so receivers for that app can react, then clears the login flags through IUtils
            // and AccountUtil before closing.
            LoginSettings.getInstance(this).putLogin(false);

            Intent loginBR = new Intent();
            loginBR.setAction("ChangeUser_" + IUtils.getMiddleAppid());
            sendBroadcast(loginBR);
            IUtils.setLoginFlag(false);
            AccountUtil.setLoginFlag(NeProfileActivity.this, false);
            finish();
        } else if (viewId == (ResourceUtils.getResourceId(this, "account_manager"))) {
            // no action
        } else if (viewId == (ResourceUtils.getResourceId(this, "bind_account"))) {
            // no action
        } else if (viewId == (ResourceUtils.getResourceId(this, "user_profile"))) {
            Intent intent = new Intent(NeProfileActivity.this, NePersonalInfoActivity.class);
            // Request code 0; onActivityResult ignores both codes and the data, refreshing avatar
            // and name on any return.
            startActivityForResult(intent, 0);
        } else if (viewId == (ResourceUtils.getResourceId(this, "user_agreement"))) {
            Intent dialogIntent = new Intent(this, NeUserHelpActivity.class);
            dialogIntent.putExtra("protocol", true);
            startActivity(dialogIntent);
        } else if (viewId == (ResourceUtils.getResourceId(this, "privacy_policy"))) {
            Intent dialogIntent = new Intent(this, NeUserHelpActivity.class);
            dialogIntent.putExtra("private", true);
            startActivity(dialogIntent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        // The name label is always overwritten; the user tag replaces the id label only when
        // non-empty, otherwise the previous text stays.
        tvUserName.setText(UserInfo.getUserName());
        if (!TextUtils.isEmpty(UserInfo.getUserTag())) {
            tvUserId.setText(UserInfo.getUserTag());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Repeats the avatar and name refresh of onResume, since the personal-info screen may have
        // changed them.
        LogHelper.log("url++++++++++" + UserInfo.getAvatarUrl());

        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());
    }

    /**
     * Any broadcast it receives calls close(), whatever the intent contents.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();

        }
    };

    @Override
    public void onDestroy() {
        // The field is assigned at construction, so the check passes and the receiver registered
        // in onCreate is released before the base teardown.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
