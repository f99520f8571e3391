/*
 * Stand-in for the RePlugin plugin framework's process helper (com.qihoo360.replugin.base.IPC).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin.base;

public class IPC {

    /**
     * The stand-in runs everything in one process, the UI process.
     */
    public static boolean isUIProcess() {
        return true;
    }
}
