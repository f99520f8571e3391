/*
 * Ends the current process at once, without going through any activity lifecycle.
 */
package com.weldeno.utils;

import android.os.Process;

/**
 * Ends the app process.
 */
public class ProgressUtils {

    /**
     * Kills this process and ends the VM; nothing after this call runs.
     */
    public static void exit() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
