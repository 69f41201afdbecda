/*
 * Creates an order with the same goods parameters as NormalPayTask plus an integer limit for the
 * server to check; PayLimitOrderCallback receives the outcome.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;

/**
 * 限定次数的支付: 服务器在玩家已支付 limit 次该商品时拒绝创建订单, 结果交给 PayLimitOrderCallback
 */
class PayLimitTask extends OrderTask {
    /**
     * Sent unchanged, with no range check here, so zero or a negative value goes to the server as
     * is.
     */
    final int limit;

    PayLimitTask(Activity activity, int limit, GoodsItem goodsItem, GameAccessImpl gameAccess, String extStr) {
        super(activity, goodsItem, gameAccess, extStr);
        this.limit = limit;
    }

    OnCreateOrderCallBack createCallBack() {
        return new PayLimitOrderCallback(this);
    }

    void addParams(NetworkBuilder builder) {
        builder.addParam("goods_register_id", goodsItem.getGoodsRegisterId());
        builder.addParam("goods_price", goodsItem.getGoodsPrice());
        builder.addParam("limit", limit);
    }
}
