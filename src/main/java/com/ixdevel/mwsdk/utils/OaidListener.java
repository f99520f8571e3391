/*
 * Listener handed to the identifier SDK. For each supported result it first saves the OAID in
 * preferences and then pushes it into InternalConfig.
 */
package com.ixdevel.mwsdk.utils;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;

/**
 * MSA OAID 回调: 保存 OAID(OaidHelper 下次从缓存读取)并设置到 InternalConfig
 */
class OaidListener implements IIdentifierListener {
    private final Context context;

    OaidListener(Context context) {
        this.context = context;
    }

    @Override
    public void OnSupport(boolean supported, String oaid) {
        LogUtil.d("OAID", "OnSupport", supported, oaid);
        // On an unsupported device the oaid argument is ignored, and the stored value and
        // InternalConfig stay unchanged.
        if (supported) {
            PreferenceUtil.putString(context, "CHMW_MSA_OAID", oaid);
            InternalConfig.getInstance().setOAID(oaid);
        }
    }
}
