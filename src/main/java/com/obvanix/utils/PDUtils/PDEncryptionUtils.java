/*
 * MD5 digest of a string's UTF-8 bytes, returned as 32 lowercase hex characters.
 */
package com.obvanix.utils.PDUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PDEncryptionUtils {

    /**
     * md5, 小写十六进制
     */
    public static String getMd5Digest(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps each byte unsigned, so -1 becomes "ff" rather than a
            // sign-extended value.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
