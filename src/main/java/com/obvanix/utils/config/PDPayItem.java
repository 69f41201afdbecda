/*
 * Mutable, Serializable pair of a store product id and an order callback value; both fields stay
 * null until their setters run.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 一次支付: 商店商品 id 与 PD 订单号 (callbackInfo, 也作为 developer payload)
 */
public class PDPayItem implements Serializable {
    private String goodsRegisterId;
    private String callbackInfo;

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public void setGoodsRegisterId(String goodsRegisterId) {
        this.goodsRegisterId = goodsRegisterId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
