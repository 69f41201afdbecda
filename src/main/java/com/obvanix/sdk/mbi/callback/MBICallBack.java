package com.obvanix.sdk.mbi.callback;

/**
 * MBI 初始化完成回调 (主线程)
 */
public interface MBICallBack {
    /**
     * Takes no arguments, so success or failure is not reported here.
     */
    void onFinished();
}
