/*
 * Builds a snapshot of channel and middleware settings from SDKParams once, in create, and then
 * only exposes them through getters. create also checks that the configured CH_VERSION equals the
 * built-in version, and it stops with a RuntimeException when they differ. With null params every
 * field keeps its default: zero ints, null strings, isSea 0 and version 1007000.
 */
package com.ixdevel.mwsdk;

import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.SDKParams;

/**
 * 渠道SDK连接中间键信息：appId appKey, sdkVersion, channelId, channelName, channelApplyId, mod,
 * 在sdk初始化，登录，支付等过程中，可能需要传递的参数
 */
public class ChannelInfo {
    /**
     * 中间键appid
     */
    private int appId;
    /**
     * 中间键appkey
     */
    private String appKey;
    /**
     * 中间键SDK版本号
     */
    private String sdkVersion;
    /**
     * 中间键接入版本号
     */
    private String version = "1007000";
    /**
     * 渠道id
     */
    private int channelId;
    /**
     * 渠道名称
     */
    private String channelName;
    /**
     * 渠道厂商参数ID
     */
    private String channelApplyId;

    private int mod;

    private String batchNumber;
    // 0 国内+港澳台  1:海外
    private int isSea = 0;

    /**
     * Auth address read from CH_AUTH_URL; isAutch reports whether it holds any text.
     */
    private String authUrl;
    /**
     * Private, so create is the only way to build an instance; there are no setters, so values
     * stay as loaded.
     */
    private ChannelInfo() {
    }

    public static ChannelInfo create(SDKParams params) {
        ChannelInfo info;
        if (params == null) {
            info = new ChannelInfo();
        } else {
            info = new ChannelInfo();
            info.appId = params.getInt("CH_APPID");
            info.appKey = params.getString("CH_APPKEY");
            info.authUrl = params.getString("CH_AUTH_URL");

            String tempVersion = params.getString("CH_VERSION");
            // The built-in version is the constant above, so a config value of, for example,
            // 1006000 throws here; the partly filled info is never returned.
            if(!tempVersion.equals(info.version)) {
                throw new RuntimeException(String.format("请检查assets/ch_developer_config.properties 中的 'CH_VERSION' 是否和当前接入版本一致," +
                    "当前版本为: %s", info.version));
            }

            info.sdkVersion = params.getString("CH_SDK_LOGIC_VERSION_CODE");
            info.channelId = params.getInt("CH_CHANNEL_ID");
            info.channelName = params.getString("CH_CHANNEL_NAME");
            info.channelApplyId = params.getString("CH_CHANNEL_APPLY_ID");
            info.mod = params.getInt("CH_MOD");
            info.batchNumber = params.getString("CH_BATCH_NUMBER");
            // IS_SEA is stored as given; the field comment above defines only 0 and 1.
            info.isSea = params.getInt("IS_SEA");
        }
        return info;
    }

    public int getIsSea(){
        return isSea;
    }
    /**
     * True only when authUrl is neither null nor empty, so an instance made from null params
     * reports false.
     */
    public boolean isAutch(){
        return !TextUtils.isEmpty(authUrl);
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getVersion() {
        return version;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getMod() {
        return mod;
    }

    /**
     * 渠道方参数下的appId等唯一标志
     */
    public String getChannelApplyId() {
        return channelApplyId;
    }

    /**
     * 渠道方渠道包批次号
     */
    public String getBatchNumber(){
        return batchNumber;
    }
    @Override
    public String toString() {
        // authUrl is the one field left out of this text.
        return String.format("中间键信息_appId:%s, appKey:%s, version:%s; " +
                        " 渠道sdk信息_channelName:%s, channelId:%s, sdkVersion:%s, channelApplyId:%s, mod:%s,batchNumber:%s,isSea:%s",
                appId, appKey, version, channelName, channelId, sdkVersion, channelApplyId, mod,batchNumber,isSea);
    }


}
