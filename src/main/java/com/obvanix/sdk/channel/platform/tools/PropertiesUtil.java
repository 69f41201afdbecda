package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

/**
 * common.properties 中的配置 (与 mbi 的 PropertiesUtil 读同一份), 没有时为 ""
 */
public class PropertiesUtil {
    public static final String COMMON_PROPERTIES = "common.properties";

    /**
     * Always reads from common.properties through the mbi PropertiesUtil, so both layers see the
     * same values.
     */
    public static String getCommPro(Context context, String key) {
        return com.obvanix.sdk.mbi.util.PropertiesUtil.getString(context, COMMON_PROPERTIES, key);
    }
}
