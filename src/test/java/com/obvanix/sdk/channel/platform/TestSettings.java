/*
 * Lets a test change values that code reads from common.properties, then put the original values
 * back. It does this by editing the Properties object that PropertiesUtil caches for that file.
 */
package com.obvanix.sdk.channel.platform;

import android.content.Context;

import com.obvanix.sdk.mbi.util.PropertiesUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 测试里改 common.properties 的配置: 文件只读一次并缓存在 PropertiesUtil 里, 这里改缓存,
 * restore() 换回原值 (Robolectric 在同一个 sandbox 里保留静态状态).
 */
public class TestSettings {
    private final Properties mProperties;
    private final Map<String, String> mSaved = new HashMap<String, String>();

    @SuppressWarnings("unchecked")
    public TestSettings(Context context) throws Exception {
        // Reads one key first so the file is loaded into the cache before the reflection below
        // looks it up.
        PropertiesUtil.getString(context, "common.properties", "app_key");
        Field cache = PropertiesUtil.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        mProperties = ((Map<String, Properties>) cache.get(null)).get("common.properties");
    }

    public void put(String key, String value) {
        // Only the first value seen for a key is saved, so repeated puts still restore the value
        // from before the test.
        if (!mSaved.containsKey(key)) {
            mSaved.put(key, mProperties.getProperty(key));
        }
        mProperties.setProperty(key, value);
    }

    public void restore() {
        for (Map.Entry<String, String> entry : mSaved.entrySet()) {
            // A null saved value means the key was absent, so restore removes it instead of
            // setting it.
            if (entry.getValue() == null) {
                mProperties.remove(entry.getKey());
            } else {
                mProperties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        mSaved.clear();
    }
}
