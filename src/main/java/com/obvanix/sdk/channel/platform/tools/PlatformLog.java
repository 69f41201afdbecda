/*
 * Static wrappers over android.util.Log that write under one fixed tag. String.valueOf turns a
 * null message into the text "null" instead of failing, and the two-argument e puts the caller's
 * tag in front of the message.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * 平台层与插件的日志 (logcat, tag "PlatformSDK")
 */
public class PlatformLog {
    private static final String TAG = "PlatformSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
