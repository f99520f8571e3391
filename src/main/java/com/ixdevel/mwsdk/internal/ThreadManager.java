/*
 * Hands blocking work to one shared cached pool. The pool adds a thread when every thread is busy
 * and reuses idle ones.
 */
package com.ixdevel.mwsdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking work (synchronous requests) off the main thread.
 */
public class ThreadManager {
    private static ExecutorService worker = Executors.newCachedThreadPool();

    public static void runOnWorker(Runnable runnable) {
        // Returns at once. The task's result and any exception it throws are not passed back to
        // the caller.
        worker.execute(runnable);
    }
}
