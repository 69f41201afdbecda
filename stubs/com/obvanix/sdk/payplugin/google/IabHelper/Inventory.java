// Stand-in for the Play in-app billing v3 helper (TrivialDrive util classes) and the IAB v3 service behind it,
// which Google has shut down: setup reports billing unavailable and nothing is ever paid.
package com.obvanix.sdk.payplugin.google.IabHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Owned purchases by sku; the stand-in service never fills one. */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
