/*
 * Wraps one failure text, which NetworkCenter builds from an exception, an HTTP status or a failed
 * decrypt.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * 请求失败的原因 (HTTP 拒绝或网络错误)
 */
public class HandleError {
    private final String errorMessage;

    public HandleError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
