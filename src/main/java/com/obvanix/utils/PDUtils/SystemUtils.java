/*
 * Reads the app's version name from PackageManager; any lookup failure is logged and "" is
 * returned.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * 应用信息 (与 com.obvanix.utils.SystemUtils.SystemUtils 不同)
 */
public class SystemUtils {

    public static String getAppVersionName(Context context) {
        try {
            // versionName can still be null if the manifest does not set one.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            PDLog.e(e);
            return "";
        }
    }
}
