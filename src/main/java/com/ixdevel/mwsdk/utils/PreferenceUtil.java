/*
 * Static helpers that read and write typed values in one private SharedPreferences file,
 * chmwsdk_sp, with fixed keys for a channel id and a flag. A null context makes every writer do
 * nothing and every reader fall back without touching storage. Each write is committed before the
 * method returns.
 */
package com.ixdevel.mwsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtil {

    private static final String DEFAULT_FILE_NAME = "chmwsdk_sp";

    private static final String CHANNEL_ID = "ChannelId";

    private static final String FLAG_KEY = "Flag";

    /**
     * 获取SharedPreferences
     */
    private static SharedPreferences getPreferences(Context context) {
        // Returns null for a null context; each caller checks for it.
        return context == null ? null : context.getSharedPreferences(
                DEFAULT_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 把数据保存到sharedpreference中
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            // Each write opens its own editor and commits a single key.
            Editor editor = prefs.edit();
            editor.putLong(key, value);
            commitEditor(editor);
        }
    }

    /**
     * save渠道标识
     */
    public static void putChannelId(Context context, String value) {
        putString(context, CHANNEL_ID, value);
    }

    public static String getChannelId(Context context) {
        // An unset channel id reads as an empty string.
        return getString(context, CHANNEL_ID, "");
    }

    /**
     * save标识
     */
    public static void putFlag(Context context, int value) {
        // Only 1 is stored as true; 0, 2 or -1 all store false.
        putBoolean(context, FLAG_KEY, value == 1 ? true : false);
    }

    /**
     * 获取sharedpreference中的数据
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        // A null context returns defaultValue, as getInt does.
        return prefs != null ? prefs.getLong(key, defaultValue) : defaultValue;
    }

    /**
     * 把数据保存到sharedpreference中
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt(key, value);
            commitEditor(editor);
        }
    }

    /**
     * 获取sharedpreference中的数据
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null ? prefs.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * 把数据保存到sharedpreference中
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putString(key, value);
            commitEditor(editor);
        }
    }

    /**
     * 获取sharedpreference中的数据
     */
    public static String getString(Context context, String key,
                                   String defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        // Unlike getLong and getInt, a null context returns an empty string rather than
        // defaultValue, so getString(null, key, "x") does not yield "x".
        return prefs != null ? prefs.getString(key, defaultValue) : "";
    }

    /**
     * 把数据保存到sharedpreference中
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            commitEditor(editor);
        }
    }

    /**
     * 获取sharedpreference中的数据
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        // Likewise a null context returns false even when defaultValue is true.
        return prefs != null ? prefs.getBoolean(key, defaultValue) : false;
    }

    private static void commitEditor(Editor editor) {
        // commit() writes to disk synchronously, blocking the calling thread until the write
        // finishes.
        editor.commit();
    }
}
