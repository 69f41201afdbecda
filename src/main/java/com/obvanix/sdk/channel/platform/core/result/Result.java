package com.obvanix.sdk.channel.platform.core.result;

/**
 * 渠道与插件报给 PlatformCallbackHandle 的结果
 */
public enum Result {
    /**
     * PayLimitOrderCallback reports FAILED, with empty strings, on any order failure.
     */
    SUCCESS,
    FAILED,
    CANCEL
}
