// Stand-in for the Google Play Billing Library 5.x (com.android.billingclient.api), not served by any registry;
// only the members the pay plugin calls.
// Made by StubPlayStore from a product a test registered.
package com.android.billingclient.api;

public class SkuDetails {
    final StubPlayStore.Product product;

    SkuDetails(StubPlayStore.Product product) {
        this.product = product;
    }

    public String getSku() {
        return product.id;
    }

    public long getPriceAmountMicros() {
        return product.priceMicros;
    }

    public String getPriceCurrencyCode() {
        return product.currency;
    }
}
