/*
 * Queues a runnable on the main looper, either now or after a delay.
 */
package com.ixdevel.mwsdk.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UIHandler {

    public static void post(Runnable runnable) {
        // Each call makes a new Handler, but all of them feed the same main queue, so runnables
        // posted now run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
