/*
 * The SDK's web pages (register and activate, bind an account, account management and password
 * reset, help, agreements) in a WebView. The page gets the caller's extras as query parameters
 * (type, template, bind) plus the language, and reaches the SDK through BoltrendJSAPI, added as
 * the page's "npsdk" object. A page that finished its work (mCanWebGoBack false) is closed by the
 * back key instead of going back to its form; a finished account bind answers RESULT_OK.
 */
package com.netease.npsdk.sh.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeWebViewActivity extends Activity {

    /** Name of the JS bridge object in the page. */
    public static final String JS_NAME = "npsdk";

    /** Cleared by the bridge once the page's task is done, so back closes the screen. */
    public boolean mCanWebGoBack = true;
    /** Set by the bridge when an account bind completed. */
    public boolean finishAccountBind = false;

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            LogHelper.e("NeWebViewActivity started without url");
            finish();
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_webview_activity"));
        mWebView = (WebView) findViewById(ResourceUtils.getResourceId(this, "webview"));
        findViewById(ResourceUtils.getResourceId(this, "web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        boolean bindCallback = getIntent().getIntExtra("bind", 0) != 0;
        mWebView.addJavascriptInterface(new BoltrendJSAPI(this, bindCallback), JS_NAME);
        mWebView.loadUrl(pageUrl(url));
    }

    /** The url with the caller's extras and the language as query parameters. */
    String pageUrl(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            builder.appendQueryParameter("type", type);
        }
        if (getIntent().hasExtra("template")) {
            builder.appendQueryParameter("template", String.valueOf(getIntent().getIntExtra("template", 0)));
        }
        if (getIntent().hasExtra("bind")) {
            builder.appendQueryParameter("bind", String.valueOf(getIntent().getIntExtra("bind", 0)));
        }
        builder.appendQueryParameter("lang", NPConst.LANG);
        return builder.build().toString();
    }

    @Override
    public void onBackPressed() {
        if (mCanWebGoBack && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        if (finishAccountBind) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(JS_NAME);
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
