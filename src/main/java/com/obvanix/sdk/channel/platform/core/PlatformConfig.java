/*
 * Holds the application context and a debug mode, and reads channel settings through
 * PropertiesUtil on every call instead of caching them.
 */
package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SystemUtils;

/**
 * 渠道配置: assets/common.properties 中的渠道参数与调试模式 (PlatformGame.Debug 的值)
 */
public class PlatformConfig {
    /**
     * Static, so constructing another config replaces the context that getChannelParam and every
     * getter use. It holds getApplicationContext, not the Activity that was passed in.
     */
    private static Context sContext;
    private final int mDebugMode;

    public PlatformConfig(Context context, int debugMode) {
        sContext = context.getApplicationContext();
        mDebugMode = debugMode;
    }

    /**
     * 渠道参数, 没有配置或为空时返回 null
     */
    public static String getChannelParam(String key) {
        // Static, but it depends on sContext, which only the constructor sets, so it needs a
        // config to have been built first.
        String value = PropertiesUtil.getCommPro(sContext, key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public Context getContext() {
        return sContext;
    }

    public int getDebugMode() {
        return mDebugMode;
    }

    /**
     * These getters skip the empty-to-null step, so callers get whatever PropertiesUtil returns,
     * as it is.
     */
    public String getAppKey() {
        return PropertiesUtil.getCommPro(sContext, "app_key");
    }

    public String getChannelId() {
        return PropertiesUtil.getCommPro(sContext, "channel_id");
    }

    public String getEcid() {
        return PropertiesUtil.getCommPro(sContext, "ecid");
    }

    public String getDeviceId() {
        return SystemUtils.getDeviceId(sContext);
    }
}
