/*
 * Pairs a goods register id with a price and carries them from the game, through payment, into the
 * pay callback JSON.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * 渠道层的商品 (由游戏的 Goods 转换)
 */
public class GoodsItem {
    private String goodsRegisterId;
    /**
     * When this is read back from pay callback data that has no goodsPrice key, it becomes 0.
     */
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
