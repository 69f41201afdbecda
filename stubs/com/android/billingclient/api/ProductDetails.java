// Stand-in for the Google Play Billing Library 5.x (com.android.billingclient.api), not served by any registry;
// only the members the pay plugin calls.
// Made by StubPlayStore from a product a test registered.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final StubPlayStore.Product product;

    ProductDetails(StubPlayStore.Product product) {
        this.product = product;
    }

    public String getProductId() {
        return product.id;
    }

    /** null for a subscription */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(product.type) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** null for a one-time product; a subscription has one offer */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(product.type) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return product.priceMicros;
        }

        public String getPriceCurrencyCode() {
            return product.currency;
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            // A fixed token made from the product id; Play's offer tokens are opaque.
            return "offer-" + product.id;
        }
    }
}
