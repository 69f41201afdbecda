/*
 * Encodes bytes as standard Base64 with padding and no line breaks.
 */
package com.obvanix.sdk.payplugin.google.Impl.utils;

/**
 * 标准 Base64 (带填充, 不换行)
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
