/*
 * Regex checks for login and registration input. Each method returns false for null except
 * isEmailCode, which accepts null and empty; String.matches requires the whole string to match.
 */
package com.obvanix.utils.PDUtils;

import android.text.TextUtils;

/**
 * 输入格式检查
 */
public class PDStringUtils {

    // 密码: 6-20 位, 不含空白
    public static boolean isPassword(String str) {
        return str != null && str.matches("\\S{6,20}");
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    // 注册用邮箱: 格式正确且不超过 64 位
    public static boolean isRegisterEmail(String str) {
        return isEmail(str) && str.length() <= 64;
    }

    // 自定义账号: 字母开头, 4-20 位字母数字下划线
    public static boolean isCustom(String str) {
        // For example, "abc" fails because it is only 3 characters, while "a_12" passes.
        return str != null && str.matches("[A-Za-z][A-Za-z0-9_]{3,19}");
    }

    public static boolean isMobileNO(String str) {
        // An optional leading plus followed by 8 to 15 digits; spaces or dashes make the check
        // fail.
        return str != null && str.matches("\\+?\\d{8,15}");
    }

    // 可以登录的账号: 邮箱、手机或自定义账号
    public static boolean isTwAccount(String str) {
        return isEmail(str) || isMobileNO(str) || isCustom(str);
    }

    // 手机/邮箱验证码: 6 位数字
    public static boolean isPhoenCode(String str) {
        return str != null && str.matches("\\d{6}");
    }

    // 邮箱注册的验证码: 第一次提交时为空, 之后为 6 位数字
    public static boolean isEmailCode(String str) {
        return TextUtils.isEmpty(str) || isPhoenCode(str);
    }
}
