// Stand-in for the Google Play Billing Library 5.x (com.android.billingclient.api), not served by any registry;
// only the members the pay plugin calls.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    final String productType;

    private QueryPurchaseHistoryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            // An unset type passes here; the library throws.
            return new QueryPurchaseHistoryParams(productType);
        }
    }
}
