/*
 * Supplies the host's fixed channel and version values to the plugin through HostInterface. It
 * also takes plugin reports as JSON in postError, routing each one by its type to business event
 * posting, statistics, or error reporting.
 */
package com.weldeno.config;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.weldeno.api.HostInterface;
import com.weldeno.error.ErrorLogReport;
import com.weldeno.error.bury.PluginStat;
import com.weldeno.hostlib.BuildConfig;
import com.weldeno.utils.LogUtils;

import org.json.JSONObject;

/**
 * HOST 配置，提供给插件的主工程配置
 */
@Keep
public class HostConfig implements HostInterface{
    public static final String HOST_CHANNEL = "weldeno";
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final String PLUGIN_PACKAGE_NAME = "com.weldeno.plugin";
    public static final String PLUGIN_FILE_NAME = "weldeno.data";
    public static final String PLUGIN_SDK_CLASS_NAME = "com.weldeno.external.WeldeNo";
    public static final String PLUGIN_SIGNATURE = "89A565D655254D4F194CB70FEB75DD1E";
    public static final int HOST_PLUGIN_VERSION = 5022004;
    public static final int HOST_VERSION = 5022004;

    public static final String BUILD_TIME = "20231228115931";

    @Keep
    public static void postError(String json){
        LogUtils.d("postError",json);
        if(TextUtils.isEmpty(json)){
            return;
        }
        String type = null;
        // The outer JSON holds type and content, and for bizEvent and stat the content is itself a
        // JSON string. A parse failure leaves type null, and optString gives an empty string for a
        // missing key, so both cases end at the emptiness check below.
        try{
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optString("type");
            json = jsonObject.optString("content");
        }catch (Exception e){
            LogUtils.e(e);
        }

        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(json)){
            return;
        }
        // Example: type bizEvent with content {"type":5,"value":"x"} posts business event 5 with
        // value x.
        if("bizEvent".equals(type)){
            String value = null;
            int bizType = 0;
            try{
                JSONObject jsonObject = new JSONObject(json);
                bizType = jsonObject.optInt("type");
                value = jsonObject.optString("value");
            }catch (Exception e){
                LogUtils.e(e);
            }

            // optInt returns 0 for a missing or non-numeric type, so a 0 means nothing is posted.
            if(bizType != 0){
                ErrorLogReport.getIntance().postBizEventInThread(bizType, value);
            }
        }else if("stat".equals(type)){
            String key = null;
            String value = null;
            try{
                JSONObject jsonObject = new JSONObject(json);
                key = jsonObject.optString("type");
                value = jsonObject.optString("value");
            }catch (Exception e){
                LogUtils.e(e);
            }

            // For stat, the inner type field serves as the statistic key.
            if(!TextUtils.isEmpty(key)){
                PluginStat.customPost(key, value);
            }
        }else{
            // Any other non-empty type posts the content string as an error event.
            ErrorLogReport.getIntance().postErrorEventInThread(json);
        }
    }

    @Override
    public String getHostChannel() {
        return HOST_CHANNEL;
    }

    @Override
    public int getHostPluginVersion() {
        return HOST_PLUGIN_VERSION;
    }

    @Override
    public int getHostVersion() {
        return HOST_VERSION;
    }
}
