/*
 * Adapts the plugin interfaces to a Google billing backend held in mApi. mApi starts as
 * GoogleBillingHelper and may be swapped in init once the billing connection reports success.
 * Purchases started by doPay and doPayOoap go to mApi, and its success, failure or cancel
 * callbacks are mapped to result codes through PDPayCallback, along with event logs. The static
 * isNeedCheck flag is cleared while doPay's purchase flow runs, so onResume does not query
 * purchases mid-payment. Each callback path and the exception path set the flag back. doStartGame
 * also triggers a purchase query, passing true.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleBillingApi;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GoogleInitCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

public class PayAccessImpl implements PDPayPluginInterface, PDPayGetProductListInterface, PDPayOOAPInterface {
    public static final String PD_OOAP_SUBIX = ".ooap";
    /**
     * Static, so it is shared by every instance. It is set false only in doPay and set true again
     * by each of doPay's outcomes.
     */
    private static boolean isNeedCheck = true;
    /**
     * Until init's success callback runs, calls go to the new-API helper, whether or not the
     * device supports product details.
     */
    private GoogleBillingApi mApi = GoogleBillingHelper.getInstance();

    private BillingClient billingClient;

    private Context mContext;
    private PDPayPluginConfig paymentConfig;

    @Override
    public String handleProductList(Activity activity, String JsonData,
                                    PDPayProductListCallback callback) {
        PDLog.d("调用到google的handleProductList start！");
        // The product list arrives asynchronously through callback, so this method always returns
        // null.
        mApi.getGoogleProductList(JsonData, callback);
        PDLog.d("调用到google的handleProductList end！");

        return null;
    }

    @Override
    public void doPayOoap(final Activity activity, Bundle payBundle) {

        PDLog.d("调用google doPayOoap start！");

        PDPayItem mpdPayItem = (PDPayItem) payBundle.getSerializable("pdpayItem");
        String mSKu = mpdPayItem.getGoodsRegisterId();
        final String mOrderID = mpdPayItem.getCallbackInfo();

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "991", mOrderID + "|" + mSKu);
        // Only a non-null sku that lacks the ooap suffix is rejected here with a fail result.
        // Everything else is passed on to mApi.
        if (mSKu != null && !GoogleBillingKit.isOOAPOrder(mSKu)) {
            PDLog.d("传入的商品类型不是OOAp");
            PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "992", mOrderID + "|" + mSKu);

        } else {

            // Each outcome reports through callBackPayOOAP and logs mOrderID, captured from the
            // pay item, not the mOrderId the callback receives.
            mApi.doPayOOAPP(mSKu, mOrderID, new GooglePayCallback() {
                @Override
                public void onSuccess(Purchase purchase, String mOrderId, String msg) {
                    PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "993", mOrderID);

                }

                @Override
                public void onFailed(Purchase purchase, String mOrderId, String msg) {
                    PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "994", mOrderID);

                }

                @Override
                public void onCancel(Purchase purchase, String mOrderId, String msg) {
                    PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_CANCEL);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "995", mOrderID);

                }
            });
        }


    }

    @Override
    public void init(Context context, boolean isDebug, Bundle bundle) {
        mContext = context;

        paymentConfig = (PDPayPluginConfig) bundle.getSerializable("pdpaypluginconfig");

        GoogleBillingHelper.getInstance().initGoogleBillingHelper(context, new GoogleInitCallback() {
            @Override
            public void onSuccess() {
                PDLog.d(" GoogleBillingHelper  google service init success ");

                // When product details are unsupported, the legacy helper is initialized with the
                // same context and becomes the backend for all later calls.
                if (GoogleBillingHelper.getInstance().areProductDetailsSupported()) {
                    PDLog.d("设备支持ProductDetails ,使用新版的APi");
                    mApi = GoogleBillingHelper.getInstance();
                } else {
                    PDLog.d("设备不支持ProductDetails ,使用老版的APi");
                    OldGoogleBillingHelper.getInstance().initGoogleBillingHelper(context);
                    mApi = OldGoogleBillingHelper.getInstance();
                }


            }
        });


    }

    /**
     * 支付
     */
    @Override
    public void doPay(Context context, Bundle payBundle) {
        // Cleared before anything else so that an onResume during the purchase screen skips
        // queryPurchases. Each callback and the catch block restore it.
        isNeedCheck = false;

        PDPayItem mpdPayItem = (PDPayItem) payBundle
                .getSerializable("pdpayItem");
        try {
            // A context that is not an Activity throws ClassCastException here. The catch block
            // reports that as a failed payment.
            Activity activity = (Activity) context;

            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "987", mpdPayItem.getCallbackInfo() + "|" + mpdPayItem.getGoodsRegisterId());

            // Ids ending in ".sub" in any case are bought as "subs" and all others as "inapp". For
            // example, "vip.SUB" gives "subs".
            String skuType = "inapp";
            // 如果是订阅类型
            if (GoogleBillingKit.isSubOrder(mpdPayItem.getGoodsRegisterId())) {
                skuType = "subs";
            }
            PDLog.d("skutype is :" + skuType);

            mApi.initiatePurchaseFlow(activity, mpdPayItem.getGoodsRegisterId(), skuType, mpdPayItem.getCallbackInfo(), new GooglePayCallback() {
                @Override
                public void onSuccess(Purchase purchase, String mOrderId, String msg) {
                    isNeedCheck = true;
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                }

                @Override
                public void onFailed(Purchase purchase, String mOrderId, String msg) {
                    isNeedCheck = true;
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                    // After a failure, purchases are queried again with startGame false, the same
                    // call onResume makes.
                    mApi.queryPurchases(false);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "988", mOrderId);
                }

                @Override
                public void onCancel(Purchase purchase, String mOrderId, String msg) {
                    isNeedCheck = true;
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "989", mOrderId);
                }
            });


        } catch (Exception e) {
            // Restores the flag so that a failed launch does not block later onResume queries.
            isNeedCheck = true;
           PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "990", e.toString());
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
        }

    }

    @Override
    public void doStartGame(Activity activity, PDPayUserInfo pdPayUserInfo) {
        PDLog.d("收到startGame ，google billing sdk 开始查询OOAP信息");
        // Passes true, unlike onResume and the doPay failure path, which pass false.
        mApi.queryPurchases(true);

    }

    @Override
    public void onPause(Activity activity) {


    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {


    }

    @Override
    public void onDestroy(Activity activity) {


    }

    @Override
    public void onResume(Activity activity) {
        PDLog.d("onResume Time :" + System.currentTimeMillis());
        // 支付进行中时跳过这次订单查询
        if (isNeedCheck) mApi.queryPurchases(false);

    }


    @Override
    public void onStart(Activity activity) {


    }

    @Override
    public void onStop(Activity activity) {

    }



    @Override
    public void onRestart(Activity activity) {

    }

}
