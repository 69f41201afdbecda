/*
 * Holder for a purchase item, an id and a price as a double; GameHandleImpl copies both into a
 * GoodsItem before any pay call.
 */
package com.obvanix.sdk.game.platform.bean;

/**
 * 游戏传入的商品
 */
public class Goods {
    private String goodsRegisterId;
    private double goodsPrice;

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public void setGoodsRegisterId(String goodsRegisterId) {
        this.goodsRegisterId = goodsRegisterId;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }
}
