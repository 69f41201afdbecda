/*
 * Delivers an older SkuDetails query result: the list on success, or a failure call with no data.
 */
package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 查询商品详情 (老版 SkuDetails) 的结果
 */
public interface QuerySkuOldCallBack {
    void onQuerySuccecss(List<SkuDetails> skuDetailsList);

    void onQuertFailed();
}
