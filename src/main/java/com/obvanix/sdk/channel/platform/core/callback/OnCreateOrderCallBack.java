package com.obvanix.sdk.channel.platform.core.callback;

/**
 * 服务器创建订单的结果; onFailed 的 msg 为服务器应答的原文 (DES 文本)
 */
public interface OnCreateOrderCallBack {
    void onSuccess(String orderId);

    void onFailed(String msg);

    void onFinish();
}
