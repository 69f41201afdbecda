/*
 * Checks that PlatformCallbackHandle turns each pay, gift-card and share result into the matching
 * PlatformGame.Code and hands JSON text to the callback set through setGameHandleCallback. The
 * test collects codes and JSON texts in call order. It then compares the codes with the expected
 * sequence and reads fields from two of the JSON texts.
 */
package com.obvanix.sdk.channel.platform.core;

import static org.junit.Assert.assertEquals;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.game.platform.PlatformGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PlatformCallbackHandle: 每个结果以 PlatformGame.Code 的值与 JSON 文本交给游戏 init 时给的回调.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallbackHandleTest {

    @After
    public void tearDown() {
        // The callback is set on the class, not on an instance, so clearing it keeps later tests
        // from reporting into this test's lists.
        PlatformCallbackHandle.setGameHandleCallback(null);
    }

    @Test
    public void resultsReachTheGameCallbackWithTheirCodes() throws Exception {
        final List<Integer> codes = new ArrayList<Integer>();
        final List<String> data = new ArrayList<String>();
        // Codes and texts are appended in pairs, so index n of data belongs to index n of codes.
        PlatformCallbackHandle.setGameHandleCallback((code, json) -> {
            codes.add(code);
            data.add(json);
        });
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.setGoodsRegisterId("gem_60");
        goodsItem.setGoodsPrice(0.99);

        PlatformCallbackHandle.callBackPay(Result.SUCCESS, "order-1", "", goodsItem);
        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
        PlatformCallbackHandle.callBackPay(Result.CANCEL, "", "", goodsItem);
        PlatformCallbackHandle.callBackPayGiftCard(Result.SUCCESS, "order-2");
        // A canceled gift-card purchase is expected to report PURCHASES_GIFTCARD_ITEM_FAILED,
        // unlike pay and share, which report their own cancel codes.
        PlatformCallbackHandle.callBackPayGiftCard(Result.CANCEL, "");
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
        PlatformCallbackHandle.callBackShare(Result.FAILED);
        PlatformCallbackHandle.callBackShare(Result.CANCEL);

        assertEquals(Arrays.asList(PlatformGame.Code.PAY_SUCCESS, PlatformGame.Code.PAY_FAILED, PlatformGame.Code.PAY_CANCEL,
                PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_SUCCESS, PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_FAILED,
                PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_FAILED, PlatformGame.Code.DOSHARE_CANCEL), codes);
        // Index 0 is the successful pay, whose JSON carries the order id and the goods fields.
        JSONObject pay = new JSONObject(data.get(0));
        assertEquals("order-1", pay.getString("orderId"));
        assertEquals("gem_60", pay.getString("goodsRegisterId"));
        // A delta of 0 requires the price to come back exactly as set.
        assertEquals(0.99, pay.getDouble("goodsPrice"), 0);
        // Index 3 is the successful gift-card call, and its order id is expected under msg, not
        // orderId.
        assertEquals("order-2", new JSONObject(data.get(3)).getString("msg"));
    }
}
