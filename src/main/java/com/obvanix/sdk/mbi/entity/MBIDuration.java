/*
 * Holds a single shared instance, reached only through getInstance, with no state.
 */
package com.obvanix.sdk.mbi.entity;

public class MBIDuration {
    private static MBIDuration instance = new MBIDuration();

    private MBIDuration() {
    }

    public static MBIDuration getInstance() {
        return instance;
    }
}
