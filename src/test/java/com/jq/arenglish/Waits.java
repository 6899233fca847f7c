package com.jq.arenglish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** For tests: the app's requests answer on worker threads and call back through the main looper. */
public final class Waits {

    private Waits() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets callbacks that workers have posted run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives worker threads time to post before the next round.
            Thread.sleep(10);
        }
    }
}
