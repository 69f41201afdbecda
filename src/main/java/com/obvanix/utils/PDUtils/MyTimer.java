/*
 * Fixed 500 ms lockout applied after a click so that repeated clicks are ignored.
 */
package com.obvanix.utils.PDUtils;

/**
 * 防连击: 一次点击后按钮失效的时间
 */
public class MyTimer {
    private static final long TIMER = 500;

    public static long getTimer() {
        return TIMER;
    }
}
