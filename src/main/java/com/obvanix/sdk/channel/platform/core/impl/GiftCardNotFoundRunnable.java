/*
 * Posted to the UI thread by GiftCardOrderCallback when no channel payGiftCard method is found; it
 * shows a toast on the GameAccessImpl activity, then reports the gift-card payment as FAILED with
 * an empty message.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

class GiftCardNotFoundRunnable implements Runnable{
    final GiftCardOrderCallback callback;

    GiftCardNotFoundRunnable(GiftCardOrderCallback callback) {
        this.callback = callback;
    }

    public void run() {
        Toast.makeText(callback.task.gameAccess.myActivity, "没有找到渠道礼品码支付对应实现", Toast.LENGTH_SHORT).show();
        PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
    }
}
