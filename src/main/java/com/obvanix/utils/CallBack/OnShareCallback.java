/*
 * Receives a share's result; each method gets a numeric code and a message.
 */
package com.obvanix.utils.CallBack;

/**
 * 分享结果
 */
public interface OnShareCallback {

    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);

    void onCancel(int code, String msg);
}
