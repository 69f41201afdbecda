// Stand-in for the Play in-app billing v3 helper (TrivialDrive util classes) and the IAB v3 service behind it,
// which Google has shut down: setup reports billing unavailable and nothing is ever paid.
package com.obvanix.sdk.payplugin.google.IabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the IAB service reports it: its JSON (productId, purchaseToken, ...) and signature. */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
