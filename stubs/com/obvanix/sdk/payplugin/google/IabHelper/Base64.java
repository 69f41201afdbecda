// Stand-in for the Play in-app billing v3 helper (TrivialDrive util classes) and the IAB v3 service behind it,
// which Google has shut down: setup reports billing unavailable and nothing is ever paid.
package com.obvanix.sdk.payplugin.google.IabHelper;

public class Base64 {

    /** standard alphabet, padded, no line breaks */
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
