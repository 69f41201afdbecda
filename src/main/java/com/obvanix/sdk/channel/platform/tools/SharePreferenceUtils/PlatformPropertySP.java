/*
 * Writes and reads values in one private SharedPreferences file and keeps the types matched. A
 * Long is written with putLong and anything else as text, and reads pick getLong or getString from
 * the type of the default value. Keys written as Long must therefore be read with a Long default.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台层的本地配置 (SharedPreferences "pd_platform_property"): 服务器配置、插件的打点状态等
 */
public class PlatformPropertySP {
    private static final String SP_NAME = "pd_platform_property";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Long 按 long 保存, 其他按文本保存
     */
    public static void SetValueFormSP(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSP(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every non-Long value becomes text: Integer 5 is stored as "5", and null as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply makes the value visible to later reads at once and writes it to disk in the
        // background.
        editor.apply();
    }

    /**
     * 按默认值的类型读取 (Long 或文本), 没有保存时返回默认值
     */
    public static Object GetValueFormSP(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSP(context);
        if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default stays null, so a missing key returns null rather than the text "null".
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static boolean HasKeyFormSP(Context context, String key) {
        return getSP(context).contains(key);
    }
}
