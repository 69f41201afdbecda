/*
 * Full-screen WebView activity: CreateWebView puts the page address into the launch intent,
 * onCreate reads it back and loads it, and the back key walks the page history before it closes
 * the activity.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.pd.UI.Base.ZlBaseWebViewImpl;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * SDK 的网页界面 (客服、协议、隐私说明等)
 */
public class PDUCPaymentActivity extends Activity {
    public static final String EXTRA_URL = "url";
    private WebView mWebView;

    public static void CreateWebView(Context context, ZlBaseWebViewImpl webViewImpl) {
        Intent intent = new Intent(context, PDUCPaymentActivity.class);
        intent.putExtra(EXTRA_URL, webViewImpl.getUrl());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        PDLog.d("webview url:" + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
