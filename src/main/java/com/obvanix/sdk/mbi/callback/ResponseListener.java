package com.obvanix.sdk.mbi.callback;

/**
 * 请求结果: error 为 null 表示成功, result 为服务器应答文本
 */
public interface ResponseListener {
    /**
     * HttpRequest calls this on the main thread; result is null whenever error is set.
     */
    void onResponse(Object result, Exception error);
}
