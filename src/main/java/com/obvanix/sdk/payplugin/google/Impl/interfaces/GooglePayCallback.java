package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * 一次支付 (或 OOAP 领取) 的结果; purchase 可能为 null
 */
public interface GooglePayCallback {
    void onSuccess(Purchase purchase, String orderId, String msg);

    void onFailed(Purchase purchase, String orderId, String msg);

    void onCancel(Purchase purchase, String orderId, String msg);
}
