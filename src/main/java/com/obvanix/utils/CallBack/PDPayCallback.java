/*
 * Static relay from payment plugins to one listener registered through setPayListener. Each
 * callBack method logs its argument and then forwards it unchanged to the matching listener
 * method; with no listener registered, the result is only logged.
 */
package com.obvanix.utils.CallBack;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * 支付插件的结果出口: 交给平台 (PD 渠道) 用 setPayListener 注册的监听; 没有监听时只记日志
 */
public class PDPayCallback {

    public interface PDPayListener {
        /**
         * doPay 的结果, PDPaymentResultCode
         */
        void onPayResult(int code);

        /**
         * doPayOoap 的结果, PDPaymentResultCode
         */
        void onPayOOAPResult(int code);

        /**
         * 查到玩家拥有、可以领取的 OOAP 商品
         */
        void onOoapProduct(String productId);
    }

    /**
     * One listener for the whole process; a later setPayListener call replaces it, and passing
     * null turns forwarding off.
     */
    private static PDPayListener sListener;

    public static void setPayListener(PDPayListener listener) {
        sListener = listener;
    }

    /**
     * Expected to receive a PDPaymentResultCode value; the code is not checked or mapped before it
     * is forwarded.
     */
    public static void callBackPay(int code) {
        PDLog.d("callBackPay code:" + code);
        if (sListener != null) {
            sListener.onPayResult(code);
        }
    }

    public static void callBackPayOOAP(int code) {
        PDLog.d("callBackPayOOAP code:" + code);
        if (sListener != null) {
            sListener.onPayOOAPResult(code);
        }
    }

    public static void callBackOoapCallback(String productId) {
        PDLog.d("callBackOoapCallback productId:" + productId);
        if (sListener != null) {
            sListener.onOoapProduct(productId);
        }
    }
}
