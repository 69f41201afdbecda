/*
 * Turns the outcome of each channel or plugin operation into one integer code and a JSON text,
 * then passes both to a single static callback. Every callBack* method picks its success, failed
 * or cancel code with getCode, builds a payload and hands it to callBack. Operations that have no
 * cancel code, such as init, goods, history, token checks and permission, report a cancel as
 * failure. GameAccessImpl.init registers itself here, so each result goes through its bookkeeping
 * before it reaches the game.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把渠道与插件的结果交给游戏 init 时给的回调: onCallBack(PlatformGame.Code 的值, JSON 文本)
 */
public class PlatformCallbackHandle {
    /**
     * Replaced each time it is set. While it is null, callBack logs results and throws them away.
     */
    private static OnGameHandleCallback sGameHandleCallback;

    public static void setGameHandleCallback(OnGameHandleCallback callback) {
        sGameHandleCallback = callback;
    }

    /**
     * The payload always has orderId and msg. The goods fields are added only when goodsItem is
     * non-null, and on PAY_SUCCESS GameAccessImpl.onCallBack reads them back for analytics, with
     * the price defaulting to 0.
     */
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
            // A failed put is only logged, so the callback still fires with whatever keys were
            // added before the failure.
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
        // The payload is an empty object, and a cancel maps to DOSHARE_CANCEL rather than to
        // failure.
        callBack(getCode(result, PlatformGame.Code.DOSHARE_SUCCESS, PlatformGame.Code.DOSHARE_FAILED, PlatformGame.Code.DOSHARE_CANCEL), new JSONObject());
    }

    public static void callBackInit(Result result, String msg) {
        // A cancel is reported as INIT_FAILED. GameAccessImpl.initChannel passes an empty msg on
        // success and the exception text on failure.
        callBack(getCode(result, PlatformGame.Code.INIT_SUCCESS, PlatformGame.Code.INIT_FAILED, PlatformGame.Code.INIT_FAILED), data("msg", msg));
    }

    /**
     * @param data 成功时有 token、userid、account_id、nickname
     */
    public static void callBackLogin(Result result, JSONObject data) {
        // data is passed through unchanged and must be non-null, because callBack calls toString
        // on it. On LOGIN_SUCCESS, GameAccessImpl parses it for userid, account_id and nickname.
        callBack(getCode(result, PlatformGame.Code.LOGIN_SUCCESS, PlatformGame.Code.LOGIN_FAILED, PlatformGame.Code.LOGIN_CANCEL), data);
    }

    public static void callBackLogout(Result result) {
        callBack(getCode(result, PlatformGame.Code.LOGOUT_SUCCESS, PlatformGame.Code.LOGOUT_FAILED, PlatformGame.Code.LOGOUT_CANCEL), new JSONObject());
    }

    public static void callBackSwitchUser(Result result) {
        callBack(getCode(result, PlatformGame.Code.SWITCH_USER_SUCCESS, PlatformGame.Code.SWITCH_USER_FAILED, PlatformGame.Code.SWITCH_USER_CANCEL), new JSONObject());
    }

    /**
     * The guest bind and unbind payloads come from the caller as they are; nothing here checks
     * them.
     */
    public static void callBackBindGuest(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.BIND_GUEST_SUCCESS, PlatformGame.Code.BIND_GUEST_FAILED, PlatformGame.Code.BIND_GUEST_CANCEL), data);
    }

    public static void callBackUnbindGuest(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.UNBIND_GUEST_SUCCESS, PlatformGame.Code.UNBIND_GUEST_FAILED, PlatformGame.Code.UNBIND_GUEST_CANCEL), data);
    }

    public static void callBackQrcodeLogin(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.QRCODE_LOGIN_SUCCESS, PlatformGame.Code.QRCODE_LOGIN_FAILED, PlatformGame.Code.QRCODE_LOGIN_CANCEL), data);
    }

    /**
     * 查到玩家拥有、可用礼品码兑换的商品
     */
    public static void callBackGiftCardItemInfo(String goodsRegisterId) {
        // Takes no Result, because it only ever reports the success code.
        callBack(PlatformGame.Code.CHECK_GIFTCARD_ITEM_INFO_SUCCESS, data("goodsRegisterId", goodsRegisterId));
    }

    /**
     * @param goods 商品列表, 有商店价格的带 goods_dis_price / goods_dis_currency
     */
    public static void callBackGoods(Result result, JSONArray goods, String msg) {
        // A cancel maps to GOODS_FAILED. The goods array and msg travel together, for example
        // {"goods":[...],"msg":""} on success.
        callBack(getCode(result, PlatformGame.Code.GOODS_SUCCESS, PlatformGame.Code.GOODS_FAILED, PlatformGame.Code.GOODS_FAILED), data("goods", goods, "msg", msg));
    }

    /**
     * 以下几个的 data 为服务器的应答 (失败时为拒绝的应答, 或只有 msg)
     */
    public static void callBackPayHistory(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.PAY_HISTORY_SUCCESS, PlatformGame.Code.PAY_HISTORY_FAILED, PlatformGame.Code.PAY_HISTORY_FAILED), data);
    }

    public static void callBackHost(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.HOST_SUCCESS, PlatformGame.Code.HOST_FAILED, PlatformGame.Code.HOST_FAILED), data);
    }

    public static void callBackVerifyToken(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.VERIFY_TOKEN_SUCCESS, PlatformGame.Code.VERIFY_TOKEN_FAILED, PlatformGame.Code.VERIFY_TOKEN_FAILED), data);
    }

    public static void callBackNoticeNode(Result result, JSONObject data) {
        callBack(getCode(result, PlatformGame.Code.REQUEST_NOTICENODE_SUCCESS, PlatformGame.Code.REQUEST_NOTICENODE_FAILED, PlatformGame.Code.REQUEST_NOTICENODE_FAILED), data);
    }

    public static void callBackExtData(Result result, String value) {
        // The payload repeats the value the caller passed in; nothing is read back.
        callBack(getCode(result, PlatformGame.Code.DOSETEXTDATA_SUCCESS, PlatformGame.Code.DOSETEXTDATA_FAILED, PlatformGame.Code.DOSETEXTDATA_FAILED), data("value", value));
    }

    public static void callBackQuestion(Result result, String url) {
        callBack(getCode(result, PlatformGame.Code.DOQUESTION_SUCCESS, PlatformGame.Code.DOQUESTION_FAILED, PlatformGame.Code.DOQUESTION_FAILED), data("url", url));
    }

    public static void callBackWebView(Result result, String url) {
        // One of the few web-style results with its own cancel code; privacy and question results
        // report a cancel as failure.
        callBack(getCode(result, PlatformGame.Code.BASEWEBVIEW_SUCCESS, PlatformGame.Code.BASEWEBVIEW_FAILED, PlatformGame.Code.BASEWEBVIEW_CANCEL), data("url", url));
    }

    public static void callBackPrivacy(Result result, String url) {
        callBack(getCode(result, PlatformGame.Code.PRIVACY_PRPTOCOL_SUCCESS, PlatformGame.Code.PRIVACY_PRPTOCOL_FAILED, PlatformGame.Code.PRIVACY_PRPTOCOL_FAILED), data("url", url));
    }

    public static void callBackPermission(Result result, String permission) {
        callBack(getCode(result, PlatformGame.Code.REQUEST_PERMISSION_SUCCESS, PlatformGame.Code.REQUEST_PERMISSION_FAILED, PlatformGame.Code.REQUEST_PERMISSION_FAILED), data("permission", permission));
    }

    public static void callBackLanguage(Result result, String langue) {
        // GameAccessImpl.setSDKLangue passes the language it reads after the attempt, not the one
        // that was requested.
        callBack(getCode(result, PlatformGame.Code.CHANGE_LANGUAGE_SUCCESS, PlatformGame.Code.CHANGE_LANGUAGE_FAILED, PlatformGame.Code.CHANGE_LANGUAGE_FAILED), data("langue", langue));
    }

    public static void callBackExit(Result result) {
        callBack(getCode(result, PlatformGame.Code.GAME_EXIT_SUCCESS, PlatformGame.Code.GAME_EXIT_FAILED, PlatformGame.Code.GAME_EXIT_FAILED), new JSONObject());
    }

    public static void callBackImagePath(Result result, JSONArray paths) {
        // The paths array goes under the key paths. A null array leaves the key out, because
        // org.json put with a null value removes the mapping.
        callBack(getCode(result, PlatformGame.Code.GETIMAGEPATH_SUCCESS, PlatformGame.Code.GETIMAGEPATH_FAILED, PlatformGame.Code.GETIMAGEPATH_FAILED), data("paths", paths));
    }

    public static void callBackSaveImage(Result result, String uri) {
        callBack(getCode(result, PlatformGame.Code.DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS, PlatformGame.Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED,
                PlatformGame.Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED), data("uri", uri));
    }

    /**
     * 成对的 key, value 组成的 JSON
     */
    private static JSONObject data(Object... keyValues) {
        JSONObject data = new JSONObject();
        try {
            // Reads (key, value) pairs starting at even indexes, and skips an odd trailing element
            // because i + 1 must stay below the length; for example, three arguments build one
            // entry. Each key is cast to String. A null value leaves its key out, so data("msg",
            // null) gives {}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                data.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        return data;
    }

    /**
     * Only SUCCESS and CANCEL are matched; any other Result, including null, gives the failed
     * code. For example, getCode(CANCEL, A, B, C) returns C, so a caller that passes its failed
     * code as the cancel code reports a cancel as a failure.
     */
    private static int getCode(Result result, int success, int failed, int cancel) {
        if (result == Result.SUCCESS) {
            return success;
        } else if (result == Result.CANCEL) {
            return cancel;
        }
        return failed;
    }

    private static void callBack(int code, JSONObject data) {
        // Logged before the null check, so results that are dropped still show up in the debug
        // log.
        PlatformLog.d("callBack code:" + code + " data:" + data);
        if (sGameHandleCallback == null) {
            PlatformLog.e("游戏回调没有设置 (init), 结果丢弃 code:" + code);
            return;
        }
        // The game receives the payload as text, so data must be non-null here.
        sGameHandleCallback.onCallBack(code, data.toString());
    }
}
