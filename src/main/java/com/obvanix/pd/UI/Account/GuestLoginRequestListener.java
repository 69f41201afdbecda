/*
 * Receives the result of the device-based guest registration started by the international login
 * fragment. On success it hides the progress hud and passes the response data, as a string, to
 * doGuestLoginSuccess. On failure it logs the status and content, hides the hud and finishes the
 * host activity.
 */
package com.obvanix.pd.UI.Account;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

//游客登录的监听
class GuestLoginRequestListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
    final PDSDKInternationalLoginFragment fragment;

    GuestLoginRequestListener(PDSDKInternationalLoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, HttpMoudleBase result) {
        PDLog.i("guest login success");
        PDProgressHelper.getInstance().hideHud();
        fragment.doGuestLoginSuccess(result.getData().toString());
    }

    public void onFailed(int statusCode, String content, Object result) {
        PDLog.e("guest login failed " + statusCode + " " + content);
        PDProgressHelper.getInstance().hideHud();
        fragment.mActivity.finish();
    }
}
