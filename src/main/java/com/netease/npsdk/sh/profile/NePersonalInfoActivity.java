/*
 * The personal-info screen opened from the profile: shows the user's avatar and name; a tap on
 * the avatar opens the avatar picker (NeSelectUserIconActivity), and the new avatar shows on
 * return. The back arrow closes the screen.
 */
package com.netease.npsdk.sh.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Reads the name and avatar from the static UserInfo, and leaves changing the avatar to the picker
 * activity.
 */
public class NePersonalInfoActivity extends BaseActivity {

    private NeCircleImageView imIcon;
    private TextView tvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_personal_info"));
        ImageView imBack = (ImageView) findViewById(ResourceUtils.getResourceId(this, "back"));
        // Back and avatar taps both go to onNoDoubleClick, which tells them apart by resource id.
        imBack.setOnClickListener(this);
        imIcon = (NeCircleImageView) findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        imIcon.setOnClickListener(this);
        tvUserName = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_name"));
    }

    @Override
    protected void onResume() {
        // Filled in onResume, not onCreate, so returning from the avatar picker shows the avatar
        // and name now held in UserInfo.
        super.onResume();
        tvUserName.setText(UserInfo.getUserName());
        // An empty avatar URL leaves the image as it was, the layout default on first show.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            // mOptions comes from BaseActivity and sets how ImageLoader shows the picture.
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "user_icon")) {
            // Started without waiting for a result; the chosen avatar is picked up through
            // UserInfo in onResume.
            startActivity(new Intent(this, NeSelectUserIconActivity.class));
        } else if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            finish();
        }
    }
}
