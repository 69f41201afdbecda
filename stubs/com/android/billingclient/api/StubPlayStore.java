// Stand-in for the Google Play Store side of Play Billing (the device's billing service) behind the
// BillingClient stand-in: products, owned purchases and purchase history in memory. Nothing is paid
// unless a test's own call (setNextPurchase) says what the next purchase flow hands back.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubPlayStore {

    static class Product {
        final String id;
        final String type;
        final long priceMicros;
        final String currency;

        Product(String id, String type, long priceMicros, String currency) {
            this.id = id;
            this.type = type;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }
    }

    private static final Map<String, Product> sProducts = new LinkedHashMap<String, Product>();
    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static final List<Purchase> sHistory = new ArrayList<Purchase>();
    private static final Set<String> sUnsupported = new HashSet<String>();
    private static Integer sNextPurchaseState;
    private static boolean sUnavailable;
    private static final List<BillingClient> sClients = new ArrayList<BillingClient>();

    /** Forgets products, purchases, settings. */
    public static synchronized void reset() {
        sProducts.clear();
        sOwned.clear();
        sHistory.clear();
        sUnsupported.clear();
        sNextPurchaseState = null;
        sUnavailable = false;
        sClients.clear();
    }

    /** Off: connected clients are disconnected and every setup answers BILLING_UNAVAILABLE until switched on. */
    public static synchronized void setBillingAvailable(boolean available) {
        sUnavailable = !available;
        if (sUnavailable) {
            for (BillingClient client : sClients) {
                client.disconnect();
            }
        }
    }

    /** A client's setup: whether the billing service takes it. */
    static synchronized boolean connect(BillingClient client) {
        if (!sUnavailable) {
            sClients.add(client);
        }
        return !sUnavailable;
    }

    /** A product of the store (type BillingClient.ProductType), its price in micros and currency. */
    public static synchronized void addProduct(String id, String type, long priceMicros, String currency) {
        sProducts.put(id, new Product(id, type, priceMicros, currency));
    }

    /** The next purchase flow hands back a purchase in this Purchase.PurchaseState instead of the user canceling. */
    public static synchronized void setNextPurchase(int purchaseState) {
        sNextPurchaseState = purchaseState;
    }

    /** Play answers isFeatureSupported with OK for PRODUCT_DETAILS and SUBSCRIPTIONS unless switched off here. */
    public static synchronized void setFeatureSupported(String feature, boolean supported) {
        if (supported) {
            sUnsupported.remove(feature);
        } else {
            sUnsupported.add(feature);
        }
    }

    /** A purchase the player already owns (bought earlier or outside the game), not yet consumed. */
    public static synchronized Purchase addOwnedPurchase(String productId, boolean acknowledged, String developerPayload) {
        Purchase purchase = makePurchase(productId, Purchase.PurchaseState.PURCHASED, acknowledged, developerPayload, "", "");
        sOwned.add(purchase);
        sHistory.add(purchase);
        return purchase;
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<Purchase>(sOwned);
    }

    static synchronized boolean isFeatureSupported(String feature) {
        // Play also supports other features, but every feature other than these two answers as
        // unsupported here.
        return (BillingClient.FeatureType.PRODUCT_DETAILS.equals(feature) || BillingClient.FeatureType.SUBSCRIPTIONS.equals(feature))
                && !sUnsupported.contains(feature);
    }

    static synchronized Product product(String id, String type) {
        Product product = sProducts.get(id);
        return product != null && product.type.equals(type) ? product : null;
    }

    static synchronized Integer takeNextPurchase() {
        Integer state = sNextPurchaseState;
        sNextPurchaseState = null;
        return state;
    }

    static synchronized boolean isOwned(String productId) {
        for (Purchase purchase : sOwned) {
            if (purchase.getProducts().get(0).equals(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized Purchase buy(String productId, int state, String accountId, String profileId) {
        Purchase purchase = makePurchase(productId, state, false, "", accountId, profileId);
        sOwned.add(purchase);
        sHistory.add(purchase);
        return purchase;
    }

    static synchronized boolean consume(String token) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return sOwned.remove(purchase);
            }
        }
        return false;
    }

    static synchronized List<Purchase> ownedPurchases(String type) {
        List<Purchase> list = new ArrayList<Purchase>();
        for (Purchase purchase : sOwned) {
            if (typeOf(purchase.getProducts().get(0)).equals(type)) {
                list.add(purchase);
            }
        }
        return list;
    }

    static synchronized List<PurchaseHistoryRecord> history(String type) {
        List<PurchaseHistoryRecord> list = new ArrayList<PurchaseHistoryRecord>();
        try {
            for (Purchase purchase : sHistory) {
                if (typeOf(purchase.getProducts().get(0)).equals(type)) {
                    list.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static String typeOf(String productId) {
        Product product = sProducts.get(productId);
        return product == null ? BillingClient.ProductType.INAPP : product.type;
    }

    private static Purchase makePurchase(String productId, int state, boolean acknowledged, String developerPayload, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", state);
            json.put("acknowledged", acknowledged);
            json.put("developerPayload", developerPayload);
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
            String text = json.toString();
            // Play signs the JSON with its key; the stand-in signs with a SHA-256 digest of it
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
