/*
 * Stores one pair of PD order id and goods register id in private SharedPreferences. A purchase
 * callback can then be matched to its order after a process restart.
 */
package com.obvanix.sdk.payplugin.google.Impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存当前支付的 PD 订单号与商品 id, 进程重启后 onPurchasesUpdated 仍能对上这笔支付
 */
public class GoogleSPUtils {
    private static final String SP_NAME = "pd_google_pay";
    private static final String KEY_ORDER_ID = "pd_order_id";
    private static final String KEY_REGISTER_ID = "google_register_id";

    public static void setGoogleSP(Context context, String orderId, String registerId) {
        // Both keys are written in one edit, so they are saved together, and a new call replaces
        // the earlier pair.
        getSP(context).edit()
                .putString(KEY_ORDER_ID, orderId)
                .putString(KEY_REGISTER_ID, registerId)
                .apply();
    }

    public static String getGoogleRegisterID(Context context) {
        // This getter and getPDSDKOrderID return "" when nothing has been saved.
        return getSP(context).getString(KEY_REGISTER_ID, "");
    }

    public static String getPDSDKOrderID(Context context) {
        return getSP(context).getString(KEY_ORDER_ID, "");
    }

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
