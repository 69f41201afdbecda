/*
 * Holds one shared instance, reached through getInstance, with no state.
 */
package com.obvanix.sdk.mbi.entity;

public class MBICharge {
    private static MBICharge instance = new MBICharge();

    private MBICharge() {
    }

    public static MBICharge getInstance() {
        return instance;
    }
}
