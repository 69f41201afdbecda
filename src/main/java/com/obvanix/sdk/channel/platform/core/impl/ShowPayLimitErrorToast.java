package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class ShowPayLimitErrorToast implements Runnable{
    final PayLimitOrderCallback outer;

    ShowPayLimitErrorToast(PayLimitOrderCallback callback) {
        outer = callback;
    }

    public void run() {
        // Shows the pay-limit error toast, reaching the activity through the owning callback's
        // task, with short duration (0).
        Toast.makeText(outer.outer.activity, outer.outer.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_limit_error_str")), 0).show();
    }
}
