/*
 * Starts OAID retrieval. A previously stored value in preferences is pushed straight into the
 * internal config. Otherwise the MSA library entry is initialised and the SDK is started with an
 * OaidListener, and the returned init code is logged.
 */
package com.ixdevel.mwsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;

public class OaidHelper {

    /**
     * 初始化OAID
     */
    public static void init(Context context) {
        String oaid = PreferenceUtil.getString(context, "CHMW_MSA_OAID", "");
        LogUtil.d("OAID", "initialize", oaid);
        if (!TextUtils.isEmpty(oaid)) {
            InternalConfig.getInstance().setOAID(oaid);
        } else {
            try {
                JLibrary.InitEntry(context);
                LogUtil.d("OAID", "InitEntry");
                // InitEntry runs before InitSdk. The true argument and the listener pass control
                // to the library's asynchronous callback.
                int code = MdidSdkHelper.InitSdk(context, true, new OaidListener(context));
                LogUtil.d("OAID", "InitSdk", code);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
}
