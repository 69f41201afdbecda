/*
 * Writes MBI messages to logcat under one tag. d prints only while MBIServiceManager.isDebug is
 * true, and both e methods always print.
 */
package com.obvanix.sdk.mbi.log;

import android.util.Log;

import com.obvanix.sdk.mbi.manager.MBIServiceManager;

/**
 * MBI 模块的日志 (logcat, tag "MBI"); debug 日志只在调试模式下输出
 */
public class MBILog {
    private static final String TAG = "MBI";
    private static MBILog instance = new MBILog();

    private MBILog() {
    }

    public static MBILog getInstance() {
        return instance;
    }

    public void d(String msg) {
        if (MBIServiceManager.isDebug) {
            // String.valueOf turns a null message into "null" rather than failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
