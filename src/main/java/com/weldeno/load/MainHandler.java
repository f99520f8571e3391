/*
 * Queues the runnable on the main looper; it runs later even when post is called from the main
 * thread.
 */
package com.weldeno.load;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public class MainHandler {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
