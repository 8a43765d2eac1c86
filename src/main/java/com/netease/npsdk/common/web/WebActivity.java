/*
 * Shows a plain web page (user agreement, privacy policy, operator agreement) whose address the
 * caller puts in the "url" extra. The back key goes back in the page's history, then closes.
 */
package com.netease.npsdk.common.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.npsdk.utils.ResourceUtils;

public class WebActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "ne_common_web_activity"));
        mWebView = (WebView) findViewById(ResourceUtils.getResourceId(this, "webview"));
        findViewById(ResourceUtils.getResourceId(this, "web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
