/*
 * Stand-in for the MSA (移动安全联盟) OAID service library com.bun.miitmdid: its loader entry.
 * Not the real library; written from the SDK's calls so the project's code runs on it.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static boolean loaded;

    /**
     * The real library loads its native part here; the stand-in only marks itself ready for
     * MdidSdkHelper.InitSdk.
     */
    public static void InitEntry(Context context) {
        loaded = true;
    }
}
