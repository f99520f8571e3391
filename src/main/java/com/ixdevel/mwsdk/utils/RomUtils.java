/*
 * Detects the ROM by reading one system property through reflection on the hidden SystemProperties
 * class.
 */
package com.ixdevel.mwsdk.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomUtils {

    /**
     * MIUI sets ro.miui.ui.version.name (e.g. "V130"); other ROMs leave it empty.
     */
    public static boolean isMiui() {
        String name = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            // get is static, so the class passed as receiver is ignored; the "" default makes an
            // absent property read as empty.
            name = (String) get.invoke(clz, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return !TextUtils.isEmpty(name);
    }
}
