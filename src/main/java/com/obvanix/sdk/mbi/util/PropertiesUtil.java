/*
 * Reads trimmed string values from properties files in the app's assets. Each parsed file is
 * cached by its name.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取 assets 下的配置文件 (common.properties), 没有的 key 返回 ""
 */
public class PropertiesUtil {
    /**
     * The cache is filled only on a successful load, so a failed load is not cached and is retried
     * on the next call.
     */
    private static final Map<String, Properties> sCache = new HashMap<String, Properties>();

    public static String getString(Context context, String fileName, String key) {
        Properties properties = load(context, fileName);
        // A missing file, a missing key, or a null context with nothing cached all yield "".
        return properties == null ? "" : properties.getProperty(key, "").trim();
    }

    private static synchronized Properties load(Context context, String fileName) {
        Properties properties = sCache.get(fileName);
        if (properties == null && context != null) {
            try {
                InputStream in = context.getAssets().open(fileName);
                properties = new Properties();
                // The file is read as UTF-8 through a Reader rather than with the ISO-8859-1
                // decoding of Properties' stream overload.
                properties.load(new InputStreamReader(in, "UTF-8"));
                in.close();
                sCache.put(fileName, properties);
            } catch (Exception e) {
                properties = null;
            }
        }
        return properties;
    }
}
