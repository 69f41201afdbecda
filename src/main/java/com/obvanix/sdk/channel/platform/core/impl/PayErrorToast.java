/*
 * Posted to the UI thread by PayOrderCallback.onFailed; it reaches the activity through the
 * callback's task and resolves the message by resource name via ResourcesUtil when it runs.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class PayErrorToast implements Runnable{
    final PayOrderCallback callback;

    PayErrorToast(PayOrderCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // Generic pay-error toast for normal payments, shown briefly.
        Toast.makeText(callback.task.activity, callback.task.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
    }
}
