/*
 * Contract implemented by the billing helpers that PayAccessImpl switches between: start a
 * purchase, buy an OOAP product for an order, query existing purchases and fetch a product list.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

public interface GoogleBillingApi {
    void initiatePurchaseFlow(final Activity activity, String skuId, String billingType, String developPayload, GooglePayCallback googlePayCallback);

    void doPayOOAPP(String productId, String PDOrder, GooglePayCallback googlePayCallback);

    void queryPurchases(Boolean startGame);

    void getGoogleProductList(String jsonData, PDPayProductListCallback callback);
}
