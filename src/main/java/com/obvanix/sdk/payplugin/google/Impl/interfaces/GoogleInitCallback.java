package com.obvanix.sdk.payplugin.google.Impl.interfaces;

/**
 * Google billing 连接完成
 */
public interface GoogleInitCallback {
    void onSuccess();
}
