/*
 * Holds the url of a web page to open; the activity passed to the constructor is not stored.
 */
package com.obvanix.pd.UI.Base;

import android.app.Activity;

/**
 * 在 PDUCPaymentActivity 中打开的网页
 */
public class ZlBaseWebViewImpl {
    private String mUrl;

    /**
     * @param activity 打开网页的界面
     */
    public ZlBaseWebViewImpl(Activity activity, String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
