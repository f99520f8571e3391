/*
 * Logging facade that writes every message under one fixed Android tag. The d, e, debugLog and
 * errorLog methods are gated by a switch that is read once at class load from whether the
 * "CHMWSDK" tag is loggable at VERBOSE. The debug, error and releaseLog methods always write.
 * Varargs are joined into one line with backtick separators, and an exception's stack trace is
 * appended after a line break.
 */
package com.ixdevel.mwsdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LogUtil {

    private static final String LOG_MSG_PREFIX = "chmw_";
    private static final String LOG_TAG = "chmw_tag";

    private static String TAG = "CHMWSDK";
    /**
     * Evaluated once when the class loads, so changing the tag's log level afterwards has no
     * effect until the process restarts.
     */
    private static final boolean LOG_SWITCH = Log.isLoggable(TAG, Log.VERBOSE);

    public static boolean isDebugEnable() {
        return LOG_SWITCH;
    }

    public static void debugLog(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && LOG_SWITCH) {
            if (TextUtils.isEmpty(tag)) {
                tag = "";
            } else {
                // With tag "net" and msg "x", the logged text is "chmw_net_x"; an empty tag gives
                // "chmw_x".
                tag += "_";
            }
            Log.d(LOG_TAG, LOG_MSG_PREFIX + tag + msg);
        }
    }

    public static void debugLog(String msg) {
        debugLog("", msg);
    }

    public static void errorLog(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && LOG_SWITCH) {
            if (TextUtils.isEmpty(tag)) {
                tag = "";
            } else {
                tag += "_";
            }
            Log.e(LOG_TAG, LOG_MSG_PREFIX + tag + msg);
        }
    }

    public static void errorLog(String msg) {
        errorLog("", msg);
    }

    public static void releaseLog(String msg) {
		Log.e(LOG_TAG, msg);
	}

    public static void d(Object... vlogs) {
        if (LOG_SWITCH) {
            // The leading "*" marks output from the gated varargs methods, which the ungated debug
            // and error methods do not add.
            Log.d(LOG_TAG, "*" + logFormatter(vlogs));
        }
    }

    public static void e(Object... vlogs) {
        if (LOG_SWITCH) {
            Log.e(LOG_TAG, "*" + logFormatter(vlogs));
        }
    }

    public static void e(Exception exception, Object... vlogs) {
        if (LOG_SWITCH) {
            if (exception != null) {
                exception.printStackTrace();
            }
            // The trace is printed to stderr and is also embedded in the logged message.
            Log.e(LOG_TAG, "*" + join(logFormatter(vlogs), exception));
        }
    }

    public static void debug(Object... vlogs) {
        Log.d(LOG_TAG, logFormatter(vlogs));
    }

    public static void error(Exception exception, Object... vlogs) {
        if (exception != null) {
            exception.printStackTrace();
        }
        Log.e(LOG_TAG, join(logFormatter(vlogs), exception));
    }

    public static void error(Object... vlogs) {
        Log.e(LOG_TAG, logFormatter(vlogs));
    }

    /**
     * For the values ("OAID", "InitSdk", 0) this gives "OAID`InitSdk`0". Null or blank elements
     * become empty strings, and the separators stay in place.
     */
    private static String logFormatter(Object... vlogs) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        int index = 0;

        while (true) {
            tmp = null;

            try {
                // With zero arguments, indexing element 0 throws and is ignored, so the result is
                // an empty string.
                tmp = String.valueOf(vlogs[index]);
            } catch (Exception ignore) {
                /* ignore */
            }
            if (isEmpty(tmp)) {
                tmp = "";
            }

            sb.append(tmp);

            index++;
            if (index >= vlogs.length) {
                break;
            }
            sb.append('`');
        }

        return sb.toString();
    }

    private static final String join(String msg, Exception exception) {
        if (exception != null) {
            if (!isEmpty(msg)) {
                // A blank message is replaced by the trace alone, with no leading line break.
                msg += "\r\n" + getStackTrace(exception);
            } else {
                msg = getStackTrace(exception);
            }
        }

        return msg;
    }

    private static String getStackTrace(Exception e) {
        ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(byteOS);
        e.printStackTrace(ps);

        return byteOS.toString();
    }

    private static final boolean isEmpty(String arg) {
        return arg == null || arg.length() == 0 || arg.trim().length() == 0;
    }

}
