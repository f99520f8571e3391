/*
 * Builds and sends error reports, business event reports and plugin statistics through a single
 * shared instance. appLauch should run first, because it stores the Context that the manifest
 * lookups and device fields read. Each post method calls initParams to fill the cached host,
 * plugin and app identity fields, then builds a JSON payload or a flat map and passes it to
 * HttpHelper, either on the caller's thread or through ExeOperator.runOnThread. The plugin channel
 * is held in a static cache after the first manifest read.
 */
package com.weldeno.error;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.api.WeldeNo;
import com.weldeno.api.SdkInterface;
import com.weldeno.config.HostConfig;
import com.weldeno.error.bury.BuryHelper;
import com.weldeno.error.bury.PluginStat;
import com.weldeno.load.ExeOperator;
import com.weldeno.load.RepluginHelper;
import com.weldeno.utils.DeviceUtils;
import com.weldeno.utils.HttpHelper;
import com.weldeno.utils.LogUtils;
import com.weldeno.utils.MWUtil;
import com.qihoo360.replugin.base.IPC;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义日志错误上传统计
 */

public class ErrorLogReport {

    private static final String TAG = "ErrorLogReport";

    /**
     * Set only by appLauch, and null until then; initParams, both JSON builders and
     * getCHPluginChannel read it.
     */
    private Context context;
    private String appId;
    private String appKey;
    /**
     * 0 means not fetched yet, so initParams keeps asking for the version until a non-zero one is
     * found.
     */
    private int pluginVersion;
    /**
     * Formatted time of appLauch, sent as "lauch" in every JSON payload.
     */
    private String lauchTime;

    private String hostVersion;
    private String hostChannel;
    /**
     * Static channel cache: null means not looked up yet, and after the first getCHPluginChannel
     * call it is non-null, possibly empty.
     */
    private static String CHPluginChannel;
    private int hostPluginVersion;

    /**
     * Private, so the only instance is the one the enum holder creates.
     */
    private ErrorLogReport() {
    }


    /**
     * App 启动
     *
     * @param context
     */
    public void appLauch(Context context) {
        this.context = context;
        // Reads the channel from the manifest once at launch so that later reports hit the cache.
        getCHPluginChannel();
        this.lauchTime = DeviceUtils.formatTime(System.currentTimeMillis());
    }

    /**
     * 错误事件上报
     */
    public void postErrorEvent(final String error) {
        // Everything, including the HttpHelper call, runs on the caller's thread, unlike
        // postErrorEventInThread.
        initParams();
        final JSONObject json = makeJson(error);
        final Map<String, String> dataMap = makePostData(json);
        HttpHelper httpHelper = new HttpHelper(appKey);
        httpHelper.errorReport(dataMap);
    }

    /**
     * 上报插件统计数据
     *
     * @param type
     * @param value
     */
    public void postPluginStat(String type, String value) {

        LogUtils.d(TAG, "postPluginStat", type, value);
        // When PluginStat says posting is not allowed, nothing is built or sent.
        if (!PluginStat.canPost()) {
            return;
        }
        initParams();
        // The map is built before the handoff, so it holds values from call time; only the send
        // runs on the worker.
        final Map<String, String> dataMap = makeStatPostData(type, value);
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                // appKey is read from the field when the runnable runs, not when it was queued.
                HttpHelper httpHelper = new HttpHelper(appKey);
                httpHelper.statReport(dataMap);
            }
        });
    }

    /**
     * 线程里异步执行
     * 错误事件上报
     */
    public void postErrorEventInThread(final String error) {
        initParams();
        final JSONObject json = makeJson(error);
        // The payload is built on the caller's thread, so device and SDK values are captured when
        // the error is reported.
        final Map<String, String> dataMap = makePostData(json);
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                HttpHelper httpHelper = new HttpHelper(appKey);
                httpHelper.errorReport(dataMap);
            }
        });
    }

    /**
     * 业务事件上报
     *
     * @param eventCode  事件码
     * @param eventValue 事件描述
     */
    public void postBizEvent(int eventCode, String eventValue) {
        initParams();
        final JSONObject json = makeBizEventJson(eventCode, eventValue);
        final Map<String, String> dataMap = makePostData(json);
        HttpHelper httpHelper = new HttpHelper(appKey);
        // Sent synchronously; use postBizEventInThread to keep the send off the current thread.
        httpHelper.bizEventReport(dataMap);
    }

    /**
     * 线程里异步执行
     * 业务事件上报
     *
     * @param eventCode  事件码
     * @param eventValue 事件描述
     */
    public void postBizEventInThread(int eventCode, String eventValue) {
        initParams();
        final JSONObject json = makeBizEventJson(eventCode, eventValue);
        final Map<String, String> dataMap = makePostData(json);

        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                HttpHelper httpHelper = new HttpHelper(appKey);
                httpHelper.bizEventReport(dataMap);
            }
        });
    }


    /**
     * Host values are re-read on each call, but appId and appKey are loaded from manifest
     * meta-data only while appId is empty.
     */
    private void initParams() {

        // If the plugin package info was unavailable at an earlier report, the version stays 0 and
        // is fetched again here.
        if (pluginVersion == 0) {
            pluginVersion = getPluginVersion();
        }
        hostPluginVersion = HostConfig.HOST_PLUGIN_VERSION;
        hostVersion = String.valueOf(HostConfig.HOST_VERSION);
        hostChannel = "weldeno";

        if (TextUtils.isEmpty(appId)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A missing meta-data key becomes the text "null" through String.valueOf, which is
                // not empty, so the lookup is not repeated.
                appId = String.valueOf(ai.metaData.get("CH_AppID"));
                appKey = String.valueOf(ai.metaData.get("CH_AppKey"));
            } catch (PackageManager.NameNotFoundException e) {
                // Only appId gets a fallback, so appKey keeps whatever value it had.
                appId = "-1";
            }
        }
    }

    /**
     * Shared envelope with short keys for error and business reports; the whole JSON payload goes
     * in as a string under "d".
     */
    private Map<String, String> makePostData(JSONObject json) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("hv", hostVersion);
        dataMap.put("hc", hostChannel);
        dataMap.put("hpt", getCHPluginChannel());
        dataMap.put("g", appId);
        dataMap.put("v", String.valueOf(pluginVersion));
        dataMap.put("ts", DeviceUtils.getUnixTimestamp());
        dataMap.put("d", json.toString());
        return dataMap;
    }

    /**
     * Flat map with no JSON body; it adds hpv, the caller's type and value, and the PluginStat
     * launch time as "sid".
     */
    private Map<String, String> makeStatPostData(String type, String value) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("hv", hostVersion);
        dataMap.put("hc", hostChannel);
        dataMap.put("hpt", getCHPluginChannel());
        dataMap.put("g", appId);
        dataMap.put("v", String.valueOf(pluginVersion));
        dataMap.put("hpv", String.valueOf(hostPluginVersion));
        dataMap.put("ts", DeviceUtils.getUnixTimestamp());
        dataMap.put("type", type);
        dataMap.put("value", value);
        dataMap.put("sid", String.valueOf(PluginStat.getLauchTime()));
        return dataMap;
    }


    /**
     * Snapshot of device, host, plugin and SDK state for one error. All puts share one try block,
     * so a JSONException skips the remaining fields and a partial object is still logged and
     * returned.
     */
    private JSONObject makeJson(String error) {
        JSONObject json = new JSONObject();
        try {
            // Manufacturer, model and brand joined with "&" into one field.
            json.put("device", Build.MANUFACTURER + "&" + Build.MODEL + "&" + Build.BRAND);
            json.put("os", Build.VERSION.SDK_INT);
            json.put("os_name", Build.VERSION.RELEASE);
            json.put("targetVersion", DeviceUtils.getTargetSdkVersion(context));
            json.put("error", error);
            json.put("time", DeviceUtils.formatTime(System.currentTimeMillis()));
            json.put("lauch", lauchTime);

            json.put("hv", hostVersion);
            json.put("hc", hostChannel);
            json.put("hpt", getCHPluginChannel());
            json.put("hpv", hostPluginVersion);

            json.put("g", appId);
            json.put("v", pluginVersion);
            json.put("sdkGenerateTime", "20231228115931"); // sdk构建时间
            json.put("isDebug", HostConfig.DEBUG);

            // Each value is an empty string when the SDK is absent or does not support the query.
            json.put("deviceNo", getPluginData("deviceNo"));
            json.put("userId", getPluginData("userId"));
            json.put("imei", getPluginData("imei"));

            json.put("bury", BuryHelper.getInstance().getLoadMsg());
            json.put("uiProcess", IPC.isUIProcess());

            // Package, install id and app name are sent only when a Context was stored by
            // appLauch.
            if (context != null) {
                json.put("pkg", context.getPackageName()); // app应用包名
                json.put("installid", DeviceUtils.getInstallID(context));
                json.put("name", DeviceUtils.getAppName(context));
            }

            json.put("mwsdkVersion", MWUtil.getVersion());
            json.put("ismwsdk", MWUtil.isCHMWCall());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "error JSONObject:" + json.toString());
        return json;
    }


    /**
     * Same snapshot as makeJson, except the error text is replaced by the event code, its message
     * and the caller's value.
     */
    private JSONObject makeBizEventJson(int eventCode, String eventValue) {
        JSONObject json = new JSONObject();
        try {
            json.put("device", Build.MANUFACTURER + "&" + Build.MODEL + "&" + Build.BRAND);
            json.put("os", Build.VERSION.SDK_INT);
            json.put("os_name", Build.VERSION.RELEASE);
            json.put("targetVersion", DeviceUtils.getTargetSdkVersion(context));
            json.put("event_name", eventCode);
            // An unknown code gives null, and org.json's put with a null value leaves event_msg
            // out of the payload.
            json.put("event_msg", BizEventConst.getMsg(eventCode));
            json.put("event_value", eventValue);
            json.put("time", DeviceUtils.formatTime(System.currentTimeMillis()));
            json.put("lauch", lauchTime);

            json.put("hv", hostVersion);
            json.put("hc", hostChannel);
            json.put("hpt", getCHPluginChannel());
            json.put("hpv", hostPluginVersion);

            json.put("g", appId);
            json.put("v", pluginVersion);
            json.put("sdkGenerateTime", "20231228115931"); // sdk构建时间
            json.put("isDebug", HostConfig.DEBUG);

            json.put("deviceNo", getPluginData("deviceNo"));
            json.put("userId", getPluginData("userId"));
            json.put("imei", getPluginData("imei"));

            json.put("bury", BuryHelper.getInstance().getLoadMsg());
            json.put("uiProcess", IPC.isUIProcess());

            if (context != null) {
                json.put("pkg", context.getPackageName()); // app应用包名
                json.put("installid", DeviceUtils.getInstallID(context));
                json.put("name", DeviceUtils.getAppName(context));
            }
            json.put("mwsdkVersion", MWUtil.getVersion());
            json.put("ismwsdk", MWUtil.isCHMWCall());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "error JSONObject:" + json.toString());
        return json;
    }

    /**
     * Asks the current SDK implementation only if it reports support for the key; a null answer
     * becomes the text "null".
     */
    private String getPluginData(String param) {
        SdkInterface sdkInterface = WeldeNo.getSdkImpl();
        if (sdkInterface != null && sdkInterface.isSupportQueryData(param)) {
            return String.valueOf(sdkInterface.queryData(param));
        }
        return "";
    }

    /**
     * Returns 0 when no package info exists or the lookup throws, which makes initParams try again
     * next time.
     */
    private int getPluginVersion() {
        int version = 0;
        try {
            PackageInfo info = RepluginHelper.fetchPluginPackageInfo();
            if (info != null) {
                version = info.versionCode;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getPluginVersion null");
        }

        return version;
    }


    /**
     * After one manifest read the result is cached; a missing key or any exception caches "" so
     * the manifest is not read again.
     */
    public String getCHPluginChannel() {
        if (CHPluginChannel != null) {
            return CHPluginChannel;
        }
        try {

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = ai.metaData.get("CH_Plugin_Channel");
            if (channel != null) {
                CHPluginChannel = String.valueOf(channel);
            } else {
                LogUtils.e("CHPluginChannel no config !!!");
            }
        } catch (Exception e) {
            LogUtils.e(e, "getCHPluginChannel");
        }

        if (CHPluginChannel == null) {
            CHPluginChannel = "";
        }

        return CHPluginChannel;
    }


    /**
     * Returns the single instance, which is created when the enum holder class is initialized.
     */
    public static ErrorLogReport getIntance() {
        return EnumInstance.INSTANCE.getInstance();
    }

    private enum EnumInstance {
        INSTANCE;
        ErrorLogReport instance;

        EnumInstance() {
            this.instance = new ErrorLogReport();
        }

        public ErrorLogReport getInstance() {
            return this.instance;
        }

    }

    /**
     * Null until appLauch has been called.
     */
    public Context getContext() {
        return context;
    }
}
