/*
 * Reports a purchase check either as success, or as failure with the purchase and an error
 * message.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * billing 服务器校验票据的结果
 */
public interface VerifyPurchase {
    void onverifySuccess(Purchase purchase);

    void onverifyFailed(Purchase purchase, String errorMsg);
}
