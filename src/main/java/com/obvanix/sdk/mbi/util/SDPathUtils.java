/*
 * Returns the external storage root path only while storage is mounted read-write; otherwise it
 * returns an empty string.
 */
package com.obvanix.sdk.mbi.util;

import android.os.Environment;

/**
 * 外部存储路径
 */
public class SDPathUtils {

    /**
     * 外部存储根目录, 未挂载时返回 ""
     */
    public static String getSDcardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }
}
