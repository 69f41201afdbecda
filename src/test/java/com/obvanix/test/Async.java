package com.obvanix.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds: the SDK answers on the main thread after its
 * requests finish on background threads.
 */
public final class Async {
    private Async() {
    }

    public static void until(BooleanSupplier condition) {
        // Fails the test once 15000 ms (15 seconds) pass without the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            // Runs the tasks posted to the main looper, which is where the SDK delivers its
            // answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the background requests time to finish between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
