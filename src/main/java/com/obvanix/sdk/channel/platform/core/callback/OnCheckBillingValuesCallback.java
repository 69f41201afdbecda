/*
 * GameAccessImpl starts channel setup from onFinish.
 */
package com.obvanix.sdk.channel.platform.core.callback;

/**
 * 服务器配置获取结束 (成功或失败)
 */
public interface OnCheckBillingValuesCallback {
    void onFinish();
}
