/*
 * Holds one shared instance, reached through getInstance, with no state.
 */
package com.obvanix.sdk.mbi.entity;

public class MBIItem {
    private static MBIItem instance = new MBIItem();

    private MBIItem() {
    }

    public static MBIItem getInstance() {
        return instance;
    }
}
