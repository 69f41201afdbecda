/*
 * Runs on the UI thread when posted by GiftCardOrderCallback.onFailed; the message text is looked
 * up by resource name through ResourcesUtil at run time.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class GiftCardPayErrorToast implements Runnable{
    final GiftCardOrderCallback callback;

    GiftCardPayErrorToast(GiftCardOrderCallback callback) {
        this.callback = callback;
    }

    public void run() {
        Toast.makeText(callback.task.activity, callback.task.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
    }
}
