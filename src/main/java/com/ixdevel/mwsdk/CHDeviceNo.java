/*
 * Keeps one device code in a static field shared by the whole process. setDeviceNo fills it
 * directly, or getDeviceNo loads it from DeviceInfo storage the first time it finds the field
 * empty.
 */
package com.ixdevel.mwsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixdevel.mwsdk.internal.biz.DeviceInfo;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * 设备唯一码
 *
 */
public class CHDeviceNo {
    private static String deviceNo = "";

    public static void setDeviceNo(String deviceNo) {
         LogUtil.d("CHDeviceNo setDeviceNo", deviceNo);
        CHDeviceNo.deviceNo = deviceNo;
    }

    public static String getDeviceNo(Context context) {
         LogUtil.d("CHDeviceNo getDeviceNo", context, deviceNo);
        // An empty or null stored value is kept as it is, so the storage lookup repeats on the
        // next call.
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = DeviceInfo.getSpDeviceNo(context);
        }
        return deviceNo;
    }

	// 通过反射获取设备码，失败时返回 null
	public static String cpGetCHDeviceNoFromSdk(Context context) {
        String result = null;
        try {
            Class clazz = Class.forName("com.ixdevel.mwsdk.CHDeviceNo");
            Method method = clazz.getMethod("getDeviceNo", Context.class);
            // getDeviceNo is static, so the receiver passed to invoke is ignored.
            result =  (String)method.invoke(clazz, context);
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return result;
	}
}
