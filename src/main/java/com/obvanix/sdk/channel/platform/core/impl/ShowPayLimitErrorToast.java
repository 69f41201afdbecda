package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class ShowPayLimitErrorToast implements Runnable{
    final PayLimitOrderCallback callback;

    ShowPayLimitErrorToast(PayLimitOrderCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // Shows the pay-limit error toast, reaching the activity through the owning callback's
        // task, shown briefly.
        Toast.makeText(callback.task.activity, callback.task.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_limit_error_str")), Toast.LENGTH_SHORT).show();
    }
}
