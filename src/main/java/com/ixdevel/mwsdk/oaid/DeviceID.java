/*
 * Picks the first IOAID in the array whose supported() returns true, falling back to DefaultImpl,
 * logs which class was chosen, and passes the getter to that object's doGet.
 */
package com.ixdevel.mwsdk.oaid;

import android.content.Context;

import com.ixdevel.mwsdk.oaid.impl.DefaultImpl;

/**
 * 从模块内的 IOAID 实现中选出设备支持的一个获取 OAID, 都不支持时用 DefaultImpl
 */
public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        IOAID fallback = new DefaultImpl();
        // 模块内的实现, 目前只有 DefaultImpl
        IOAID[] impls = {fallback};
        IOAID oaid = fallback;
        for (IOAID impl : impls) {
            if (impl.supported()) {
                oaid = impl;
                break;
            }
        }
        OAIDLog.print("getOAID by " + oaid.getClass().getSimpleName());
        oaid.doGet(getter);
    }
}
