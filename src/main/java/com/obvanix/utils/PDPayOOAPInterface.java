package com.obvanix.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * 支付插件: 用新订单领取玩家已拥有的 OOAP 商品 (bundle "pdpayItem"), 结果经 PDPayCallback.callBackPayOOAP 返回
 */
public interface PDPayOOAPInterface {

    /**
     * Works like doPay but uses the OOAP result path instead of callBackPay.
     */
    void doPayOoap(Activity activity, Bundle payBundle);
}
