package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把渠道与插件的结果交给游戏 init 时给的回调: onCallBack(PlatformGame.Code 的值, JSON 文本)
 */
public class PlatformCallbackHandle {
    private static OnGameHandleCallback sGameHandleCallback;

    public static void setGameHandleCallback(OnGameHandleCallback callback) {
        sGameHandleCallback = callback;
    }

    public static void callBackPay(Result result, String orderId, String msg, GoodsItem goodsItem) {
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", orderId);
            data.put("msg", msg);
            if (goodsItem != null) {
                data.put("goodsRegisterId", goodsItem.getGoodsRegisterId());
                data.put("goodsPrice", goodsItem.getGoodsPrice());
            }
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        callBack(getCode(result, PlatformGame.Code.PAY_SUCCESS, PlatformGame.Code.PAY_FAILED, PlatformGame.Code.PAY_CANCEL), data);
    }

    public static void callBackPayGiftCard(Result result, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        // 礼品码兑换没有取消的 code, 取消按失败报
        callBack(getCode(result, PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_SUCCESS, PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_FAILED,
                PlatformGame.Code.PURCHASES_GIFTCARD_ITEM_FAILED), data);
    }

    public static void callBackShare(Result result) {
        callBack(getCode(result, PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_FAILED, PlatformGame.Code.DOSHARE_CANCEL), new JSONObject());
    }

    private static int getCode(Result result, int success, int failed, int cancel) {
        if (result == Result.SUCCESS) {
            return success;
        } else if (result == Result.CANCEL) {
            return cancel;
        }
        return failed;
    }

    private static void callBack(int code, JSONObject data) {
        PlatformLog.d("callBack code:" + code + " data:" + data);
        if (sGameHandleCallback == null) {
            PlatformLog.e("游戏回调没有设置 (init), 结果丢弃 code:" + code);
            return;
        }
        sGameHandleCallback.onCallBack(code, data.toString());
    }
}
