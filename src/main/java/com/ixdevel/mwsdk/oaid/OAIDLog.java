/*
 * Debug-only logging for the OAID package under one fixed tag; release builds print nothing.
 */
package com.ixdevel.mwsdk.oaid;

import android.util.Log;

/**
 * OAID 模块日志, 仅 debug 构建输出
 */
public class OAIDLog {
    private static final String TAG = "OAID";

    public static void print(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
