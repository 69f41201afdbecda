package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备与系统信息
 */
public class SystemUtils {

    /**
     * 设备 id: 第一次生成 uuid 存入 sp (mbi_sp / uuid), 之后一直使用同一个值
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mbi_sp", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
