package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

class ShowPayErrorToast implements Runnable{
    final PayLimitOrderCallback outer;

    ShowPayErrorToast(PayLimitOrderCallback callback) {
        outer = callback;
    }

    public void run() {
        // Shows the generic pay-error toast with the short duration (0); it must be posted to the
        // UI thread to display.
        Toast.makeText(outer.outer.activity, outer.outer.activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), 0).show();
    }
}
