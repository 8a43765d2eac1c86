/*
 * Shows one of the SDK's text pages in a WebView: the user agreement (extra "protocol"), the
 * privacy policy ("private") or the minors' agreement ("underage"), at the addresses the login
 * settings gave (LoginInfo), or the help page (NPConst.USER_HELP) when no extra is set. The back
 * arrow closes the page.
 */
package com.netease.npsdk.sh.profile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_help"));

        ImageView imBack = (ImageView) findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(ResourceUtils.getResourceId(this, "title"));

        String url;
        String title;
        if (getIntent().getBooleanExtra("protocol", false)) {
            url = LoginInfo.mAgreementUrl;
            title = "ne_sh_profile_title_agreement";
        } else if (getIntent().getBooleanExtra("private", false)) {
            url = LoginInfo.mPrivacyUrl;
            title = "ne_sh_profile_title_privacy";
        } else if (getIntent().getBooleanExtra("underage", false)) {
            url = LoginInfo.mUnderAgeUrl;
            title = "ne_sh_profile_title_underage";
        } else {
            url = NPConst.USER_HELP;
            title = "ne_sh_profile_title_help";
        }
        tvTitle.setText(ResourceUtils.getString(this, title));

        WebView webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "help_web_view"));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            finish();
        }
    }
}
