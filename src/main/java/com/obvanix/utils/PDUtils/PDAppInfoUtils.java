/*
 * Process-wide holder of the app settings read from common.properties and of the current payment
 * user. init must run first: it stores the application context, which getSetting and the utilities
 * that take their Context from here depend on, and then reads the app key and the domain area.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;

import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.utils.config.PDPayUserInfo;

/**
 * PD SDK 的应用信息: appkey、区域、调试模式 (来自 common.properties) 以及当前的支付用户信息
 */
public class PDAppInfoUtils {
    public static final String PD_SDK_VERSION_NAME = "1.0.0";
    public static final String PROPERTIES_FILE = "common.properties";

    private static PDAppInfoUtils instance = new PDAppInfoUtils();

    private Context mContext;
    private boolean isDebug;
    private String mAppKey = "";
    private String mDoMainArea = "";
    /**
     * Starts as an empty PDPayUserInfo, so getPayUserInfo returns a non-null value unless
     * setPayUserInfo is given null.
     */
    private PDPayUserInfo mPayUserInfo = new PDPayUserInfo();

    private PDAppInfoUtils() {
    }

    public static PDAppInfoUtils getInstance() {
        return instance;
    }

    public void init(Context context, boolean debug) {
        // The application context is kept rather than the one passed in, so the singleton never
        // holds on to an Activity.
        mContext = context.getApplicationContext();
        isDebug = debug;
        mAppKey = getSetting("app_key");
        // Lowercased so that "JP" and "jp" compare as equal; getSetting is documented to return ""
        // when the key is missing, so toLowerCase receives a string.
        mDoMainArea = getSetting("PD_DOMAIN_AREA").toLowerCase();
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * common.properties 中的配置, 没有时为 ""
     */
    public String getSetting(String key) {
        return PropertiesUtil.getString(mContext, PROPERTIES_FILE, key);
    }

    public String getPDAppKey() {
        return mAppKey;
    }

    public String getPDDoMainArea() {
        return mDoMainArea;
    }

    /**
     * 账号 SDK 初始化时按 PDInfo 设置区域 (as, jp, kr, tw, us, vn ...)
     */
    public void setPDDoMainArea(String area) {
        // Null becomes "", so getPDDoMainArea does not return null after this call.
        mDoMainArea = area == null ? "" : area.toLowerCase();
    }

    public String getPDSDKVersionName() {
        return PD_SDK_VERSION_NAME;
    }

    public PDPayUserInfo getPayUserInfo() {
        return mPayUserInfo;
    }

    public void setPayUserInfo(PDPayUserInfo payUserInfo) {
        mPayUserInfo = payUserInfo;
    }
}
