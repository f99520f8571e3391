/*
 * Collects the form fields and settings for one HTTP request. The constructor loads channel info,
 * sets a default timeout and fills identity fields and device fields. Callers may then add the
 * optional groups and must call setUrl. HttpClient.getWebData later signs and encodes the map
 * returned by getData.
 */
package com.ixdevel.mwsdk.internal.biz.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.internal.biz.DeviceInfo;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.internal.biz.update.AppUtil;
import com.ixdevel.mwsdk.utils.DeviceUtil;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Params {
    private ChannelInfo channelInfo;
    private String url;
    private int timeOut;
    private Map<String, String> dataMap;

    public Params() {
        // channelInfo and dataMap must be assigned before setDefault and addParams run, because
        // both of those write through setKV and read channelInfo.
        this.channelInfo = InternalConfig.getInstance().getChannelInfo();
        this.dataMap = new HashMap<>();
        // This value stays in effect unless setTimeOut is called.
        this.timeOut = 10000;
        setDefault();
        addParams();
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * The argument is a path relative to the base address, which the system property
     * mwsdk.api.url may replace. Each call replaces the earlier url.
     */
    public void setUrl(String url) {
        this.url = System.getProperty("mwsdk.api.url", "https://data-api.example/") + url;
    }

    public String getUrl() {
        return this.url;
    }

    public int getTimeOut() {
        return this.timeOut;
    }

    public Map<String, String> getData() {
        return this.dataMap;
    }

    public void setData(Map<String, String> data) {
        // Replacing the map drops every field the constructor set, unless the new map carries
        // them. Later setKV calls and the signing step put into this map, so it must be mutable.
        this.dataMap = data;
    }

    public void setKV(String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so a missing value is sent as an empty
        // string rather than skipped. A repeated key overwrites the earlier value.
        dataMap.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void setKV(String key, int value) {
        setKV(key, String.valueOf(value));
    }

    /**
     * These fields are not part of the defaults and are only present when a caller asks for them.
     */
    public void setAppInfo() {
        setKV("nw", "");
        setKV("no", "0");
        setKV("mac", "");
        setKV("imei", DeviceInfo.getImei(CHPlatform.getInstance().getContext()));
        setKV("mt", Build.BRAND + ":" + Build.MODEL);
        setKV("sysv", Build.VERSION.SDK_INT);
    }

    public void setChUserInfo() {
        setKV("ui", InternalConfig.getInstance().getChUserID());
        setKV("un", InternalConfig.getInstance().getChUserName());
    }

    private void setDefault() {
        setKV("g", channelInfo.getAppId());
        setKV("pfid", channelInfo.getChannelId());
        setKV("dn", InternalConfig.getInstance().getDeviceNo());
        setKV("v", channelInfo.getVersion());
        setKV("sv", channelInfo.getSdkVersion());
        setKV("ts", DeviceUtil.getTimestamp());
        setKV("cid", InternalConfig.getInstance().getSourceInfo().getUserId());
        setKV("sid", InternalConfig.getInstance().getSourceInfo().getSourceId());
        setKV("mod", channelInfo.getMod());
        setKV("lifeid", InternalConfig.getInstance().getLifeID());
        setKV("spfid", channelInfo.getChannelApplyId());
        setKV("bn", channelInfo.getBatchNumber());
        // Appending "" turns the source version into a string for the String overload of setKV.
        setKV("pv", InternalConfig.getInstance().getSourceInfo().getVersion() + "");
        setKV("vtp", "1");
        setKV("sdkts", "202401251400");
    }

    private void addParams() {
        setKV("sysType", "Android");
        setKV("platform", "1");
        // If any call in this block throws, the exception is logged and the remaining fields are
        // not set. Fields already written stay in the map.
        try {
            setKV("ua", System.getProperty("http.agent"));
            Context context = CHPlatform.getInstance().getContext();
            // Without a context, the region, lang, pow, screen and resolution fields are left out,
            // but xyz is still set.
            if (context != null) {
                Locale locale = DeviceUtil.getLocale(context);
                if (locale != null) {
                    setKV("region", locale.getCountry());
                    setKV("lang", locale.getLanguage());
                }
                setKV("pow", DeviceUtil.getBatteryLevel(context) + "");
                DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
                if (dm != null) {
                    // screen diagonal in inches
                    setKV("screen", String.valueOf((Math.sqrt(Math.pow(dm.widthPixels, 2.0) + Math
                            .pow(dm.heightPixels, 2.0)) / (dm.density * 160.0f))));
                    // The same example display gives "1080*1920".
                    setKV("resolution", dm.widthPixels + "*" + dm.heightPixels);
                }
            }

            setKV("xyz", InternalConfig.getInstance().getGyroscopeString());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setVersionCode() {
        setKV("gv", String.valueOf(AppUtil.getAppVersionCode(CHPlatform.getInstance().getBaseContext())));
    }
}
