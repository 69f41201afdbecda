/*
 * Creates an order for a goods item chosen before the task runs and sends that item's register id
 * and price; OrderTask runs the request and PayOrderCallback receives the outcome.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;

/**
 * 普通支付: 创建订单, 结果交给 PayOrderCallback
 */
class NormalPayTask extends OrderTask {

    NormalPayTask(Activity activity, GoodsItem goodsItem, GameAccessImpl gameAccess, String extStr) {
        super(activity, goodsItem, gameAccess, extStr);
    }

    OnCreateOrderCallBack createCallBack() {
        return new PayOrderCallback(this);
    }

    /**
     * goodsItem must be non-null here, since its getters are called directly.
     */
    void addParams(NetworkBuilder builder) {
        builder.addParam("goods_register_id", goodsItem.getGoodsRegisterId());
        builder.addParam("goods_price", goodsItem.getGoodsPrice());
    }
}
