/*
 * Stores string settings in a private SharedPreferences file, opened with the context from
 * PDAppInfoUtils, which must be initialised first.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地配置 (SharedPreferences "pd_sdk_config")
 */
public class SPUtils {
    private static final String SP_NAME = "pd_sdk_config";

    public static String getConfigSP(String key) {
        // A missing key reads as "".
        return getSP().getString(key, "");
    }

    public static void setConfigSP(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to getConfigSP at
        // once.
        getSP().edit().putString(key, value).apply();
    }

    private static SharedPreferences getSP() {
        return PDAppInfoUtils.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
