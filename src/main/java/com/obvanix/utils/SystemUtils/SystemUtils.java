/*
 * Exposes device identifiers by delegating to the MBI module's utility class, so both layers
 * report the same values; getXDGUID simply returns the device id.
 */
package com.obvanix.utils.SystemUtils;

import android.content.Context;

/**
 * 设备信息; 设备 id 与 MBI 模块为同一个
 */
public class SystemUtils {

    public static String getDeviceId(Context context) {
        return com.obvanix.sdk.mbi.util.SystemUtils.getDeviceId(context);
    }

    public static String getXDGUID(Context context) {
        return getDeviceId(context);
    }

    public static String getGoolgeAdvertisingID(Context context) {
        return com.obvanix.sdk.mbi.util.SystemUtils.getGoolgeAdvertisingID(context);
    }
}
