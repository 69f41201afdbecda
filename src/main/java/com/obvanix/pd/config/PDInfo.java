/*
 * Holds the account SDK's settings, which are fixed once built: app key, region, auto-login flag
 * and debug flag. They come either from the constructor or from fromSettings, which reads the
 * app's common.properties.
 */
package com.obvanix.pd.config;

import android.content.Context;

import com.obvanix.sdk.mbi.util.PropertiesUtil;

/**
 * 账号 SDK 的参数: appkey、区域、是否自动登录、调试模式
 */
public class PDInfo {
    private String appKey;
    private String area;
    private boolean bAutoLogin;
    private boolean debugMoudle;

    public PDInfo(String appKey, String area, boolean bAutoLogin, boolean debugMoudle) {
        this.appKey = appKey;
        this.area = area;
        this.bAutoLogin = bAutoLogin;
        this.debugMoudle = debugMoudle;
    }

    /**
     * 由 common.properties 的 app_key、PD_DOMAIN_AREA、pd_auto_login 生成
     */
    public static PDInfo fromSettings(Context context, boolean debug) {
        String appKey = PropertiesUtil.getString(context, "common.properties", "app_key");
        String area = PropertiesUtil.getString(context, "common.properties", "PD_DOMAIN_AREA");
        // Auto-login is on for any value except exactly "0". For example, "1" gives true, and only
        // "0" gives false.
        boolean autoLogin = !"0".equals(PropertiesUtil.getString(context, "common.properties", "pd_auto_login"));
        return new PDInfo(appKey, area, autoLogin, debug);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getArea() {
        return area;
    }

    public boolean isbAutoLogin() {
        return bAutoLogin;
    }

    public boolean getDebugMoudle() {
        return debugMoudle;
    }
}
