/*
 * Base for the order tasks: run() gets the subclass callback, builds a CREATE_ORDER request from
 * user params, ext and subclass params, and hands it to NetworkCenter, which later calls the three
 * handler methods on the main thread. A decrypted answer with an order_id goes through
 * onOrderCreated and then the callback's onSuccess; anything else ends in onFailed, and onFinish
 * follows in both cases.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONObject;

/**
 * 向 sdk-service 创建订单 (jp 用 CREATE_ORDER_FROM_SERVER_FOR_JP), 结果交给子类的 OnCreateOrderCallBack:
 * 应答的 order_id 给 onSuccess, 拒绝或网络错误把应答原文给 onFailed
 */
abstract class OrderTask implements Runnable, OnNetworkCallBack<String, String> {
    Activity activity;
    GoodsItem goodsItem;
    final GameAccessImpl gameAccess;
    final String extStr;
    /**
     * Set only in run(); the handlers dereference it, so run() must come before any response
     * arrives.
     */
    private OnCreateOrderCallBack mOrderCallBack;

    OrderTask(Activity activity, GoodsItem goodsItem, GameAccessImpl gameAccess, String extStr) {
        this.activity = activity;
        this.goodsItem = goodsItem;
        this.gameAccess = gameAccess;
        this.extStr = extStr;
    }

    abstract OnCreateOrderCallBack createCallBack();

    /**
     * 本任务特有的请求参数
     */
    abstract void addParams(NetworkBuilder builder);

    /**
     * 订单已创建 (在 onSuccess 之前)
     */
    void onOrderCreated(String orderId, JSONObject answer) {
        gameAccess.onOrderCreated(activity, orderId, goodsItem);
    }

    public void run() {
        mOrderCallBack = createCallBack();
        // The comparison ignores case, so "jp" or "JP" picks the JP endpoint; any other value,
        // including null, picks the default one.
        String key = "jp".equalsIgnoreCase(PlatformConfig.getChannelParam("PD_DOMAIN_AREA")) ? UrlParser.CREATE_ORDER_FROM_SERVER_FOR_JP : UrlParser.CREATE_ORDER_FROM_SERVER;
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.CREATE_ORDER, UrlParser.getInstance().getGatewayURL(key), this);
        gameAccess.addUserParams(builder);
        builder.addParam("ext", extStr);
        // Subclass params are added last, and JSONObject.put overwrites, so they replace a user
        // param or ext of the same name.
        addParams(builder);
        NetworkCenter.getInstance().execute(builder);
    }

    public void onHandlerResult(Object[] params, HandleStatus status, String result) {
        String orderId;
        JSONObject answer;
        // Non-JSON text or a missing order_id counts as a failure, and onFailed then gets an empty
        // message rather than the answer.
        try {
            answer = new JSONObject(result);
            orderId = answer.getString("order_id");
        } catch (Exception e) {
            PlatformLog.e("订单应答解析错误: " + result);
            mOrderCallBack.onFailed("");
            return;
        }
        PlatformLog.d("订单创建成功 orderId:" + orderId);
        onOrderCreated(orderId, answer);
        mOrderCallBack.onSuccess(orderId);
    }

    public void onHandlerError(Object[] params, HandleStatus status, String msg, HandleError error) {
        PlatformLog.e("订单创建失败: " + error.getErrorMessage());
        // msg is the raw server answer, still encrypted, or empty when the connection itself
        // failed; the error text is only logged.
        mOrderCallBack.onFailed(msg);
    }

    public void onHandlerFinish(Object[] params, HandleStatus status) {
        mOrderCallBack.onFinish();
    }
}
