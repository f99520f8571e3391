/*
 * Stand-in for the RePlugin plugin framework's record of why a plugin context came back null
 * (com.qihoo360.debug.ContextNullBury). Written from this project's calls only. Not the real library.
 */
package com.qihoo360.debug;

public class ContextNullBury {
    private static String msgString = "";

    /**
     * Why the last plugin context fetch gave null; "" when none did.
     */
    public static String getMsgString() {
        return msgString;
    }

    public static void setMsgString(String msg) {
        msgString = msg;
    }
}
