package com.obvanix.sdk.channel.platform.tools;

/**
 * 平台服务器 (NetworkCenter) 的 DES 加解密: 请求体与应答都是 JSON 的 DES 文本
 */
public class DesUtil {
    /**
     * 与替身服务器 StubServer.PLATFORM_KEY 相同
     */
    public static final String PLATFORM_KEY = "pdxv_platform_key";

    /**
     * Throws rather than returning null, so NetworkCenter reports the failure as an error without
     * sending.
     */
    public static String getPdxvSendString(String text) throws Exception {
        return new com.obvanix.utils.PDUtils.DesUtil(PLATFORM_KEY).encrypt(text);
    }

    /**
     * 解开服务器应答, 不是密文时返回 null
     */
    public static String getPdxvReceiveString(String text) {
        try {
            return new com.obvanix.utils.PDUtils.DesUtil(PLATFORM_KEY).decrypt(text);
        } catch (Exception e) {
            PlatformLog.e("pdxv 应答解密失败: " + e);
            return null;
        }
    }
}
