/*
 * Holds one shared instance, reached through getInstance, with no state.
 */
package com.obvanix.sdk.mbi.entity;

public class MBIRole {
    private static MBIRole instance = new MBIRole();

    private MBIRole() {
    }

    public static MBIRole getInstance() {
        return instance;
    }
}
