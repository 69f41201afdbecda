// Stand-in for the Google Play Billing Library 5.x (com.android.billingclient.api), not served by any registry;
// only the members the pay plugin calls. The Play side (products, owned purchases, what a purchase
// flow hands back) is StubPlayStore; answers arrive later on the main thread, as from Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * Only some of the library's response codes are declared, and they keep the library's values.
     */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener mListener;
    private boolean mConnected;
    private BillingClientStateListener mStateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing here, and build never checks it. The library's build throws
         * IllegalArgumentException unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        final boolean available = StubPlayStore.connect(this);
        sMainHandler.post(() -> {
            mConnected = available;
            mStateListener = listener;
            listener.onBillingSetupFinished(result(available ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    /** The billing service went away (StubPlayStore.setBillingAvailable(false)). */
    void disconnect() {
        sMainHandler.post(() -> {
            if (mConnected) {
                mConnected = false;
                mStateListener.onBillingServiceDisconnected();
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!mConnected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        return result(StubPlayStore.isFeatureSupported(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> list = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            StubPlayStore.Product found = StubPlayStore.product(product.productId, product.productType);
            if (found != null) {
                list.add(new ProductDetails(found));
            }
        }
        // Here and in the other queries, the matches are handed back even when the client is not
        // connected. The library then answers SERVICE_DISCONNECTED with no results.
        answer(() -> listener.onProductDetailsResponse(result(okIfConnected()), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.skusList) {
            StubPlayStore.Product found = StubPlayStore.product(sku, params.type);
            if (found != null) {
                list.add(new SkuDetails(found));
            }
        }
        answer(() -> listener.onSkuDetailsResponse(result(okIfConnected()), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> list = StubPlayStore.ownedPurchases(skuType);
        answer(() -> listener.onQueryPurchasesResponse(result(okIfConnected()), list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        queryPurchaseHistoryAsync(params.productType, listener);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> list = StubPlayStore.history(skuType);
        answer(() -> listener.onPurchaseHistoryResponse(result(okIfConnected()), list));
    }

    /**
     * The player answers on the purchase screen: the user cancels unless a test called
     * StubPlayStore.setNextPurchase first; an owned product cannot be bought again.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!mConnected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // The activity is ignored and no purchase screen is shown. The outcome is read from
        // StubPlayStore when the posted answer runs, not when the flow is launched.
        answer(() -> {
            Integer state = StubPlayStore.takeNextPurchase();
            if (state == null) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else if (StubPlayStore.isOwned(params.productId)) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else {
                Purchase purchase = StubPlayStore.buy(params.productId, state, params.obfuscatedAccountId, params.obfuscatedProfileId);
                mListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final boolean consumed = mConnected && StubPlayStore.consume(token);
        answer(() -> listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK
                : mConnected ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED), token));
    }

    private int okIfConnected() {
        return mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    private static void answer(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }
}
