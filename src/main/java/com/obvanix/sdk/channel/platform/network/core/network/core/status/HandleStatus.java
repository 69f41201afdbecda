/*
 * SUCCESS only when an HTTP 200 answer decrypted; otherwise FAILED.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * 请求的结束状态
 */
public enum HandleStatus {
    SUCCESS,
    FAILED
}
