package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

class GiftCardNotFoundRunnable implements Runnable{
    final GiftCardOrderCallback outer;

    GiftCardNotFoundRunnable(GiftCardOrderCallback callback) {
        outer = callback;
    }

    public void run() {
        // Shows a fixed message, then reports gift-card payment as failed with an empty payload,
        // so callers always get a result.
        Toast.makeText(GameAccessImpl.access$000(outer.outer.gameAccess), "没有找到渠道礼品码支付对应实现", 0).show();
        PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
    }
}
