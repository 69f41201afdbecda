/*
 * Chooses the privacy url when action is "privacy" and the agreement url for any other action,
 * including null, then appends extra to it.
 */
package com.obvanix.pd.UI.Base;

import android.app.Activity;

import com.obvanix.utils.config.PDHttpContants;

/**
 * 按动作打开的网页: "privacy" 隐私说明, 其他为用户协议; extra 接在地址后面
 */
public class UserDefinedWebviewBaseImpl extends ZlBaseWebViewImpl {

    public UserDefinedWebviewBaseImpl(Activity activity, String action, String extra) {
        super(activity, ("privacy".equals(action) ? PDHttpContants.PD_PRIVACY_URL : PDHttpContants.PD_AGREEMENT_URL) + extra);
    }
}
