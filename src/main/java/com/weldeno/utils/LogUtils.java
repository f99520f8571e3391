/*
 * Debug-only logging that joins any number of values into one backtick-separated line under one
 * tag, prefixed with "*". It can add a throwable's stack trace after that line.
 */
package com.weldeno.utils;

import android.util.Log;

import com.weldeno.hostlib.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Host library logging. Messages are written only in debug builds.
 */
public class LogUtils {
    private static final String LOG_TAG = "weldeno_tag";
    /**
     * Fixed from BuildConfig.DEBUG when the class loads; in release builds calls return at once,
     * though callers still build the argument array.
     */
    private static final boolean LOG_SWITCH = BuildConfig.DEBUG;

    public static void d(Object... vlogs) {
        if (LOG_SWITCH) {
            Log.d(LOG_TAG, "*" + logFormatter(vlogs));
        }
    }

    public static void e(Object... vlogs) {
        if (LOG_SWITCH) {
            Log.e(LOG_TAG, "*" + logFormatter(vlogs));
        }
    }

    public static void e(Throwable t, Object... vlogs) {
        if (LOG_SWITCH) {
            Log.e(LOG_TAG, "*" + join(logFormatter(vlogs), t));
        }
    }

    /**
     * Joins the arguments with backticks; null or blank ones become empty text, so ("a", null, 3)
     * gives "a``3".
     */
    private static String logFormatter(Object... vlogs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < vlogs.length; i++) {
            if (i > 0) {
                sb.append('`');
            }
            String text = String.valueOf(vlogs[i]);
            // Whitespace-only values are dropped too, but their separator stays: (" ", "x") gives
            // "`x".
            if (vlogs[i] != null && text.trim().length() > 0) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    /**
     * The stack trace goes on a new line after the message, or stands alone when the message is
     * empty.
     */
    private static String join(String msg, Throwable throwable) {
        if (throwable == null) {
            return msg;
        }
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(byteOS);
        // Printing into an in-memory stream captures the full trace as text, causes included.
        throwable.printStackTrace(ps);
        ps.flush();
        String trace = byteOS.toString();
        return msg.length() > 0 ? msg + "\r\n" + trace : trace;
    }
}
