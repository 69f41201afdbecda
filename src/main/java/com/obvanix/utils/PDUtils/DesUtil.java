/*
 * DES cipher bound to one key derived from the UTF-8 bytes of the key string. encrypt and decrypt
 * each build a fresh Cipher, so one instance can be reused; decrypt reverses encrypt only when
 * both use the same key string.
 */
package com.obvanix.utils.PDUtils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5) 加解密, 密文为不换行的 Base64
 */
public class DesUtil {
    private final SecretKey mKey;

    public DesUtil(String key) throws Exception {
        // DESKeySpec uses the first 8 bytes. A key shorter than 8 UTF-8 bytes throws
        // InvalidKeyException, and any bytes after the eighth are ignored.
        mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        // trim removes surrounding whitespace before Base64 decoding; bad padding or the wrong key
        // makes doFinal throw.
        return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
