/*
 * Reads and writes string values in the MBI SharedPreferences file through get and put, giving ""
 * for a missing key. The Google ad id slot is written by SystemUtils after each advertising-id
 * lookup, and the same file also holds SystemUtils' device uuid.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;

import com.obvanix.sdk.mbi.constant.MBIConstant;

/**
 * MBI 的 SharedPreferences (mbi_sp), 没有的值返回 ""
 */
public class SPUtils {

    public static String getActiveSP(Context context) {
        return get(context, MBIConstant.SP.SP_KEY_ACTIVE);
    }

    public static void setActiveSP(Context context, String value) {
        put(context, MBIConstant.SP.SP_KEY_ACTIVE, value);
    }

    public static String getOpSP(Context context) {
        return get(context, MBIConstant.SP.SP_KEY_OPERATORS);
    }

    public static void setOpSP(Context context, String value) {
        put(context, MBIConstant.SP.SP_KEY_OPERATORS, value);
    }

    public static String getGoogleIDSP(Context context) {
        return get(context, MBIConstant.SP.SP_VALUE_GOOGLEID);
    }

    public static void setGoogleIDSP(Context context, String value) {
        put(context, MBIConstant.SP.SP_VALUE_GOOGLEID, value);
    }

    private static String get(Context context, String key) {
        return context.getSharedPreferences(MBIConstant.SP.SP_FILENAME, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put sees the new value.
        context.getSharedPreferences(MBIConstant.SP.SP_FILENAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
