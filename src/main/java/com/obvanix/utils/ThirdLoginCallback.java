/*
 * Callback through which a third-party login plugin reports a result code together with the user
 * it returned.
 */
package com.obvanix.utils;

import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * 第三方登录插件的结果: code 0 成功, 1 失败
 */
public interface ThirdLoginCallback {

    void onSuccess(int code, PDThirdUserInfo info);

    void onFailed(int code, PDThirdUserInfo info);
}
