package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * 支付插件 (按名字加载, 如 com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl).
 * init 的 bundle 中 "pdpaypluginconfig" 为 PDPayPluginConfig, doPay 的 bundle 中 "pdpayItem" 为 PDPayItem;
 * 结果经 PDPayCallback 返回.
 */
public interface PDPayPluginInterface {

    void init(Context context, boolean isDebug, Bundle bundle);

    /**
     * Returns nothing. The outcome comes back through PDPayCallback.callBackPay as a
     * PDPaymentResultCode.
     */
    void doPay(Context context, Bundle payBundle);

    /**
     * 游戏开始 (玩家信息已设置): 补单, 查询可领取的 OOAP 商品
     */
    void doStartGame(Activity activity, PDPayUserInfo pdPayUserInfo);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Needed for purchase flows that return through the host Activity's result callback.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
