/*
 * Shares one single-thread executor across the process. Tasks given to runOnThread run later, in
 * the order they were submitted, and never on the caller's thread.
 */
package com.weldeno.load;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background work, such as report posts, one task at a time on a single worker thread.
 */
public class ExeOperator {
    /**
     * The worker is a daemon thread, so it never keeps the process alive on its own.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "weldeno-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void runOnThread(Runnable runnable) {
        // execute returns at once; a slow task delays every task queued after it.
        EXECUTOR.execute(runnable);
    }
}
