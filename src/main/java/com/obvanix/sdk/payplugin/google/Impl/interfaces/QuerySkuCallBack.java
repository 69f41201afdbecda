/*
 * Delivers a product query result: a list of ProductDetailsParams on success, or a failure call
 * with no data.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.BillingFlowParams;

import java.util.List;

/**
 * 查询商品详情 (ProductDetails) 的结果
 */
public interface QuerySkuCallBack {
    void onQuerySuccecss(List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList);

    void onQuertFailed();
}
