package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class ShowPayErrorToast implements Runnable{
    final PayLimitOrderCallback callback;

    ShowPayErrorToast(PayLimitOrderCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // Shows the generic pay-error toast briefly; it must be posted to the
        // UI thread to display.
        Toast.makeText(callback.task.activity, callback.task.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
    }
}
