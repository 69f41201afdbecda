package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * 账号 SDK 的结果出口: 登录、自动登录、游客绑定的结果交给平台注册的监听
 */
public class PDReflectResult {

    public interface OnPDResultListener {
        /**
         * @param data 成功时有 token、userid、account_id、nickname
         */
        void onLogin(int code, Bundle data);

        /**
         * 无界面自动登录没有可用账号或令牌失效
         */
        void onAutoLogin(Bundle data);

        void onBindGuest(int code, Bundle data);
    }

    private static OnPDResultListener sListener;

    public static void setOnPDResultListener(OnPDResultListener listener) {
        sListener = listener;
    }

    public static void callBackLogin(int code, Bundle data) {
        PDLog.d("callBackLogin code:" + code);
        if (sListener != null) {
            sListener.onLogin(code, data);
        }
    }

    public static void callBackAutoLogin(Bundle data) {
        PDLog.d("callBackAutoLogin");
        if (sListener != null) {
            sListener.onAutoLogin(data);
        }
    }

    public static void callBackBindGuest(int code, Bundle data) {
        PDLog.d("callBackBindGuest code:" + code);
        if (sListener != null) {
            sListener.onBindGuest(code, data);
        }
    }
}
