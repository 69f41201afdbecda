package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * NetworkCenter 的结果, 都在主线程回调; params 为 {NetworkAction, url}
 *
 * @param <R> 结果 (解密后的应答文本)
 * @param <E> 错误时服务器应答的原文
 */
public interface OnNetworkCallBack<R, E> {
    void onHandlerResult(Object[] params, HandleStatus status, R result);

    void onHandlerError(Object[] params, HandleStatus status, E msg, HandleError error);

    /**
     * Always called once, last, with the same params as the result or error.
     */
    void onHandlerFinish(Object[] params, HandleStatus status);
}
