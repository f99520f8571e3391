/*
 * Runs SDK startup: records the device number, checks the device file, clears a saved update delay
 * and posts the init request, whose reply goes to InitListener. On failure InitListener shows the
 * error dialog built here, whose buttons lead to RetryListener or StopProgressListener; on MIUI
 * above 12 a repeated retry leads instead to the network dialog, whose two buttons both request
 * init again. The static context and lastDialogTime are shared with those listeners, which read
 * and reset them.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ixdevel.mwsdk.CHDeviceNo;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.internal.biz.update.UpdatePrefs;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 动作：初始化
 */
public class InitAction {

    /**
     * 上下文
     */
    static Context context = null;

    /**
     * 弹出初始化错误弹窗时间
     */
    public static long lastDialogTime = 0L;

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Resetting the timestamp makes the first retry after a fresh init count as a first
        // attempt in RetryListener.
        lastDialogTime = 0L;
        // Must be set before requestInit, because InitListener reads this field when the reply
        // arrives.
        InitAction.context = context;
        //设备号
        String deviceNo = DeviceInfo.getDeviceNo(context);
        InternalConfig.getInstance().setDeviceNo(deviceNo);
        CHDeviceNo.setDeviceNo(deviceNo);
        //校验设备文件
        try {
            // A failing file check is only logged, so init continues.
            DeviceInfo.checkExternalDeviceFile(context, InternalConfig.getInstance().getAppId(), deviceNo);
        } catch (Exception e) {
            LogUtil.e(e, "InitAction");
        }

        //取消之前的更新
        UpdatePrefs.saveLaterTime(0);
        //初始化
        requestInit();
    }

    /**
     * 执行初始化
     */
    static void requestInit() {
        Params params = new Params();
        params.setUrl("sdk/sdkInit");
        params.setVersionCode();
        HttpClient.postGetJson(params, new InitListener());
    }

    /**
     * 显示初始化错误提示
     */
    static void showInitErrorDialog(String errorMessage) {
        // The dialog cannot be dismissed by back or an outside touch, so the user must pick retry
        // or cancel.
        new AlertDialog.Builder(CHPlatform.getInstance().getContext())
                .setTitle("重要提示")
                .setMessage("初始化失败\n" + errorMessage)
                .setPositiveButton("重试", new RetryListener())
                .setNegativeButton("取消", new StopProgressListener())
                .setCancelable(false)
                .create().show();
    }

    /**
     * 显示MIUI联网权限设置界面
     */
    static void showMiuiNetworkDialog() {
        // Both buttons end in a new init request: the positive one after opening the app's
        // settings screen, the negative one directly.
        new AlertDialog.Builder(CHPlatform.getInstance().getContext())
                .setTitle("重要提示")
                .setMessage("MIUI13及以上系统，可能受系统设置影响导致无法联网。请应用信息详情界面检查联网控制选项处于允许状态。")
                .setPositiveButton("前往设置", new OpenSettingsListener())
                .setNegativeButton("取消", new RequestInitListener())
                .setCancelable(false)
                .create().show();
    }

    static void startConfig(Context context) {
        new DeviceActiveReporter(context).execute();
    }

    /**
     * 设置短款参数，如package名，appid
     */
    static void setupSdkParams(Context context, String channelCode) {
        // The channel's plugin config is loaded before its SDK params are read from the factory
        // and saved to InternalConfig.
        PluginFactory.getInstance().loadPluginConfig(context, channelCode);
        //短款参数，如package名，appid
        SDKParams sdkParams = PluginFactory.getInstance().getSDKParams(context, channelCode);
        InternalConfig.getInstance().setDevelopInfo(sdkParams);
    }

    /**
     * True only when the MIUI version code parses to a number above 12; an empty, "null" or
     * non-numeric code leaves the version at 0 and returns false.
     */
    static boolean isMiuiAbove12() {
        boolean result = false;
        String miuiVersionCode = getMiuiVersionCode();
        if (!TextUtils.isEmpty(miuiVersionCode)) {
            int miuiVersion = 0;
            try {
                miuiVersion = Integer.parseInt(miuiVersionCode);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (miuiVersion > 12) {
                result = true;
            }
        }
        return result;
    }

    private static String getMiuiVersionCode() {
        String miuiVersion = "null";
        // Newer API levels read the property through reflection; older ones read build.prop from
        // the system directory. If reading the file fails, the initial "null" string is returned,
        // which then fails to parse.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            //高版本可以直接反射
            miuiVersion = getSystemProperty("ro.miui.ui.version.code", "");
        } else {
            try {
                Properties prop = new Properties();
                FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                try {
                    prop.load(in);
                } finally {
                    in.close();
                }
                miuiVersion = prop.getProperty("ro.miui.ui.version.code", null);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return miuiVersion;
    }

    private static String getSystemProperty(String key, String defvalue) {
        String value = defvalue;
        try {
            // Any reflection failure is swallowed and the default is returned, which here is an
            // empty string.
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            value = (String) (method.invoke(clz, key, defvalue));
        } catch (Exception e) {
        }
        return value;
    }
}
