package com.obvanix.utils.CallBack;

public interface PDPayProductListCallback {

    /**
     * @param productJsonArray 商品列表 (JSON 数组), 找到的商品带 goods_dis_price / goods_dis_currency
     */
    void onProductListSuccess(String msg, String productJsonArray);

    /**
     * msg carries the reason; no product list is passed.
     */
    void onProductListFailed(String msg);
}
