/*
 * Creates an order from a gift card pin, the only parameter this task adds, and starts with no
 * goods item. The item is built from the server's answer once the order exists, and
 * GiftCardOrderCallback receives the outcome.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;

import org.json.JSONObject;

/**
 * 礼品码支付: 以卡号创建订单, 卡对应的商品由服务器的应答给出, 结果交给 GiftCardOrderCallback
 */
class GiftCardPayTask extends OrderTask {
    final String cardPin;

    GiftCardPayTask(Activity activity, String cardPin, GameAccessImpl gameAccess, String extStr) {
        super(activity, null, gameAccess, extStr);
        this.cardPin = cardPin;
    }

    OnCreateOrderCallBack createCallBack() {
        return new GiftCardOrderCallback(this);
    }

    void addParams(NetworkBuilder builder) {
        builder.addParam("card_pin", cardPin);
    }

    /**
     * Overrides the base hook without calling it, so gameAccess.onOrderCreated is skipped here; a
     * missing or non-numeric goods_price becomes 0.
     */
    void onOrderCreated(String orderId, JSONObject answer) {
        goodsItem = new GoodsItem();
        goodsItem.setGoodsRegisterId(answer.optString("goods_register_id"));
        goodsItem.setGoodsPrice(answer.optDouble("goods_price", 0));
    }
}
