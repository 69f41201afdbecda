/*
 * Helpers for login and plugin code. They map local account-type keys to the way names used for
 * token login, read a certification flag from a server result, and invoke a method by class name
 * through reflection.
 */
package com.obvanix.utils.PDUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 账号类型转换与反射调用
 */
public class BaseMethod {

    /**
     * 本地账号类型 -> 服务器令牌登录的 way
     */
    public static String getAccounttype(String accountType) {
        // Null and every unlisted key both fall back to "account"; for example, "xyz_acc_type"
        // gives "account".
        if (accountType == null) {
            return "account";
        }
        // A string switch compares with equals, so the keys are case-sensitive: "GP_acc_type" also
        // falls through to "account".
        switch (accountType) {
            case "guest_acc_type":
                return "guest";
            case "em_acc_type":
                return "email";
            case "fb_acc_type":
                return "facebook";
            case "gp_acc_type":
                return "google";
            case "tw_acc_type":
                return "twitter";
            case "line_acc_type":
                return "line";
            case "naver_acc_type":
                return "naver";
            case "vk_acc_type":
                return "viki";
            case "ins_acc_type":
                return "ins";
            case "wx_acc_type":
                return "wechat";
            case "vtc_acc_type":
                return "vtc";
            case "qq_acc_type":
                return "qq";
            default:
                return "account";
        }
    }

    /**
     * 服务器要求实名认证时, 失败结果中的 certification_flag
     */
    public static String getCertificationFlag(JSONObject result) {
        // optString returns "" when the key is absent, so callers get "" both for a null result
        // and for a result without the flag.
        return result == null ? "" : result.optString("certification_flag");
    }

    /**
     * 在已有对象上按类名调用方法 (插件的非接口方法, 如 doshare)
     */
    public static Object invokeMethodOnExistObject(Object target, String className, String methodName, Object[] args, Class<?>... paramTypes) throws Exception {
        // getMethod finds only public methods, including inherited ones, and paramTypes must match
        // the declared types exactly. A missing class or method, or an exception thrown inside the
        // method (wrapped in InvocationTargetException), propagates to the caller.
        Method method = Class.forName(className).getMethod(methodName, paramTypes);
        return method.invoke(target, args);
    }
}
