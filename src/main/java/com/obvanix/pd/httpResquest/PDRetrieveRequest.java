/*
 * Resets a password in two calls. PDRetrieveGetCode asks for a code for the account, and
 * PDRetrieve then sends the account, that code and the new password. Both reuse PDLoginRequest's
 * checkNetwork and newBody, so offline handling and the device and app key fields are the same as
 * in the login requests.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;

import java.util.Map;

/**
 * 找回密码: 验证码发到账号 (手机或邮箱), 凭验证码设新密码
 */
public class PDRetrieveRequest extends PDResultConvertHttpRequest {

    public static void PDRetrieveGetCode(Context mcontext, String account, OnRequestListener<HttpMoudleBase> listenter) {
        if (!PDLoginRequest.checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = PDLoginRequest.newBody(mcontext);
        postBody.put("account", account);
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETRIEVE_GET_CODE_URL), postBody, listenter);
    }

    public static void PDRetrieve(Context mcontext, String account, String code, String newPassword, OnRequestListener<HttpMoudleBase> listenter) {
        if (!PDLoginRequest.checkNetwork(mcontext, listenter)) {
            return;
        }
        Map<String, String> postBody = PDLoginRequest.newBody(mcontext);
        try {
            postBody.put("account", account);
            postBody.put("code", code);
            // The new password is sent as its MD5 digest, the same form PDLogin sends. If hashing
            // throws, the call ends in onFailed(404, "", null) and nothing is posted.
            postBody.put("password", PDEncryptionUtils.getMd5Digest(newPassword));
        } catch (Exception e) {
            PDLog.e(e);
            listenter.onFailed(404, "", null);
            return;
        }
        PDDoPostEncryptAccountResult(mcontext, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETRIEVE_URL), postBody, listenter);
    }
}
