/*
 * Small helpers for timestamps, the target SDK, the app label and a per-install id. Only
 * getInstallID keeps state, in the host SharedPreferences.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts put into the reports.
 */
public class DeviceUtils {
    /**
     * The host library's preferences, the same file SpHelper uses.
     */
    private static final String SP_NAME = "WeldeNo_Host_Sp";
    /**
     * Preference key of the install id; changing it makes every device create a new id.
     */
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public static String formatTime(long timeMillis) {
        // Creates a new formatter on every call, so threads never share one SimpleDateFormat.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * Seconds since the epoch, as text.
     */
    public static String getUnixTimestamp() {
        // Integer division drops the milliseconds: 1700000000999 gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Returns 0 when the context is null.
     */
    public static int getTargetSdkVersion(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * A random id made on first use and kept in the preferences, so it stays the same until the
     * app's data is cleared.
     */
    public static synchronized String getInstallID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String installId = sp.getString(KEY_INSTALL_ID, null);
        // synchronized stops two threads from both seeing null and saving different ids; commit
        // writes to disk before the id is returned.
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_INSTALL_ID, installId).commit();
        }
        return installId;
    }

    /**
     * The application label, or "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            // loadLabel returns a CharSequence, which is turned into text here.
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            LogUtils.e(e, "getAppName");
            return "";
        }
    }
}
