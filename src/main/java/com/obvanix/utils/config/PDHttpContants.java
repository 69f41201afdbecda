/*
 * Holds the endpoint paths, page addresses and key names used by the account and billing requests,
 * and builds full server addresses from them. getAccountDomain and getVerifyDomian both go through
 * getHost, which reads the debug flag, an optional debug override and the region code from
 * PDAppInfoUtils, then puts the resulting host in front of the path.
 */
package com.obvanix.utils.config;

import android.text.TextUtils;

import com.obvanix.utils.PDUtils.PDAppInfoUtils;

/**
 * PD 账号与计费服务器的地址.
 * 调试模式下, 配置 debug_account_url / debug_billing_url 不为空时替换对应的服务器 (同 UrlParser 的 debug_*_url).
 */
public class PDHttpContants {
    /**
     * Platform names that getVerifyDomian places in the order-verify path.
     */
    public static final String PD_VERIFY_ORDER_PLATFORM_AMAZON = "amazon";
    public static final String PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE = "newgoogle";

    // 注册
    public static final String PD_REGIST_DEVICE_URL = "/account/device/regist.do";
    /**
     * These are bare paths; getAccountDomain joins them to the account host.
     */
    public static final String PD_CREATE_DEVICE_URL = "/account/device/create.do";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_URL = "/account/email/regist.do";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL = "/account/email/registNew.do";
    public static final String PD_REGIST_PHONE_SEND_PHONEMSG_URL = "/account/phone/sendCode.do";
    public static final String PD_REGIST_PHONE_SEND_EMAIL_URL = "/account/email/sendCode.do";
    public static final String PD_REGIST_PHONE_URL = "/account/phone/regist.do";

    // 登录
    public static final String PD_LOGIN_URL = "/account/login.do";
    public static final String PD_AUTO_LOGIN_URL = "/account/token/login.do";
    public static final String PD_RECODE_LOGIN_URL = "/account/device/recodeLogin.do";
    // 找回密码
    public static final String PD_RETRIEVE_GET_CODE_URL = "/account/retrieve/sendCode.do";
    public static final String PD_RETRIEVE_URL = "/account/retrieve/reset.do";
    // 第三方账号登录与游客绑定
    public static final String PD_THIRD_LOGIN_URL = "/account/third/login.do";
    public static final String PD_THIRD_BIND_URL = "/account/third/bind.do";
    public static final String PD_THIRD_UNBIND_URL = "/account/third/unbind.do";
    // 实名认证与账号激活
    public static final String PD_CERTIFICATION_URL = "/account/certification.do";
    public static final String PD_ACTIVATION_URL = "/account/activation.do";

    /**
     * Absolute page addresses that never pass through getHost, so region and debug mode do not
     * affect them.
     */
    public static final String PD_PRIVACY_URL = "https://www.game-publisher.example/privacy_policy_sdk.html";
    public static final String PD_AGREEMENT_URL = "https://www.game-publisher.example/terms_of_service.html";

    // 手机、邮箱验证码签名的 DES key
    public static final String PHONEKEY1 = "pd_phone_key1";
    public static final String EMAILKEY1 = "pd_email_key1";

    public static String getAccountDomain(String path) {
        // The path is appended exactly as given, so it needs its own leading slash, which every
        // path constant here has.
        return getHost("debug_account_url", "account") + path;
    }

    public static String getVerifyDomian(String appKey, String platform) {
        // Example: appKey k and platform amazon give the billing host followed by
        // /sdk-service/k/order/verify/amazon.json.
        return getHost("debug_billing_url", "billing") + "/sdk-service/" + appKey + "/order/verify/" + platform + ".json";
    }

    /**
     * 按区域 (PD_DOMAIN_AREA) 与模式选服务器
     */
    private static String getHost(String debugKey, String service) {
        PDAppInfoUtils info = PDAppInfoUtils.getInstance();
        // A non-empty override is returned as is, with no region prefix and no test suffix, and
        // paths are appended to it directly.
        if (info.isDebug()) {
            String debugUrl = info.getSetting(debugKey);
            if (!TextUtils.isEmpty(debugUrl)) {
                return debugUrl;
            }
        }
        // Region mapping: "th" gives sgp and "as" gives sea; kr, us, jp and vn keep their own
        // code; anything else, null included, falls back to tw.
        String area = info.getPDDoMainArea();
        String prefix;
        if ("th".equals(area)) {
            prefix = "sgp";
        } else if ("as".equals(area)) {
            prefix = "sea";
        } else if ("kr".equals(area) || "us".equals(area) || "jp".equals(area) || "vn".equals(area)) {
            prefix = area;
        } else {
            prefix = "tw";
        }
        // Example: region th with the account service yields host sgp-account, or sgp-accounttest
        // in debug mode, under the fixed domain.
        return "https://" + prefix + "-" + service + (info.isDebug() ? "test" : "") + ".alpha-platform.example";
    }
}
