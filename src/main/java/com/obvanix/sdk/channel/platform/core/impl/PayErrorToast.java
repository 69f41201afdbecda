package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class PayErrorToast implements Runnable{
    final PayOrderCallback outer;

    PayErrorToast(PayOrderCallback callback) {
        outer = callback;
    }

    public void run() {
        // Generic pay-error toast for normal payments, using the short duration (0).
        Toast.makeText(outer.outer.activity, outer.outer.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), 0).show();
    }
}
