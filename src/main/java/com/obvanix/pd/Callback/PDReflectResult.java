/*
 * Static relay from the account screens to one registered listener: each callBack method logs its
 * arguments and passes them on unchanged. There is a single static slot, so setting a listener
 * replaces the one before, and results reported while it is null are only logged.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * 账号 SDK 的结果出口: 登录、自动登录、游客绑定与解绑、扫码登录的结果与用户中心的切换账号交给平台注册的监听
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

        void onUnbindGuest(int code, Bundle data);

        void onQrcodeLogin(int code, Bundle data);

        /**
         * 用户中心的切换账号
         */
        void onSwitchUser();
    }

    /**
     * Plain static field with no locking; it holds the listener until it is replaced, including by
     * null.
     */
    private static OnPDResultListener sListener;

    public static void setOnPDResultListener(OnPDResultListener listener) {
        sListener = listener;
    }

    /**
     * The login screens here pass RESULT_CODE_SUCCESS with token, userid, account_id and nickname,
     * or RESULT_CODE_FAIL with only token set to "errorToken" when the reply cannot be parsed.
     */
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

    public static void callBackUnbindGuest(int code, Bundle data) {
        PDLog.d("callBackUnbindGuest code:" + code);
        if (sListener != null) {
            sListener.onUnbindGuest(code, data);
        }
    }

    public static void callBackQrcodeLogin(int code, Bundle data) {
        PDLog.d("callBackQrcodeLogin code:" + code);
        if (sListener != null) {
            sListener.onQrcodeLogin(code, data);
        }
    }

    public static void callBackSwitchUser() {
        PDLog.d("callBackSwitchUser");
        if (sListener != null) {
            sListener.onSwitchUser();
        }
    }
}
