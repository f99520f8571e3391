/*
 * Stand-in for the MSA (移动安全联盟) OAID service library com.bun.miitmdid: the call that asks the
 * device's OAID service. Not the real library; a plain device stand-in that lets the SDK run.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class MdidSdkHelper {
    /** InitSdk's result when JLibrary.InitEntry was not called first. */
    public static final int INIT_ERROR_NOT_LOADED = -1;

    /**
     * Answers through the listener with this device's OAID and returns 0. The OAID is derived from
     * ANDROID_ID (a random UUID when the device has none) and kept in the stand-in's own
     * preferences, so the device keeps the same id.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (!JLibrary.loaded) {
            return INIT_ERROR_NOT_LOADED;
        }
        SharedPreferences prefs = context.getSharedPreferences("msa_oaid_stub", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", "");
        if (TextUtils.isEmpty(oaid)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                oaid = UUID.randomUUID().toString();
            } else {
                oaid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            }
            prefs.edit().putString("oaid", oaid).apply();
        }
        // Always reports supported, and isLogOn is ignored; the real MSA service reports false on
        // devices that offer no OAID.
        listener.OnSupport(true, oaid);
        return 0;
    }
}
