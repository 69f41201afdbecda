package com.obvanix.utils;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

/**
 * 支付插件: 给商品列表 (JSON 数组, 含 goods_register_id) 加上商店价格, 结果经 callback 返回
 */
public interface PDPayGetProductListInterface {

    /**
     * The priced list also arrives through callback, in addition to the returned String.
     */
    String handleProductList(Activity activity, String jsonData, PDPayProductListCallback callback);
}
