/*
 * Logcat wrappers that write every message under one tag. Each wraps its argument in
 * String.valueOf, so a null message is logged as "null" instead of throwing.
 */
package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * PD SDK 的日志 (logcat, tag "PDSDK")
 */
public class PDLog {
    private static final String TAG = "PDSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * This overload also passes the Throwable to Log.e, so its stack trace is printed after the
     * message.
     */
    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
