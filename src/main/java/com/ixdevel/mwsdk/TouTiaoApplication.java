/*
 * Starts AppLog analytics when the proxy application is created, reading TT_AppId and TT_Channel
 * from SDKParams. The other two proxy callbacks do nothing. Startup is skipped, with an error log,
 * when the app id is empty or the literal text null.
 */
package com.ixdevel.mwsdk;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.LogUtil;

public class TouTiaoApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        Context application = CHPlatform.getInstance().getApplication();
        initByAppliaction(application);
    }


    @Override
    public void onProxyAttachBaseContext(Context base) {
    }


    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }


    private void initByAppliaction(Context context) {
        LogUtil.d("Toutiao","initByAppliaction",context);

        SDKParams sdkParams = InternalConfig.getInstance().getSDKParams();
        String appId = sdkParams.getString("TT_AppId");
        String channel = sdkParams.getString("TT_Channel");

        // An empty id and the text null both skip init entirely, so no AppLog call is made.
        if (!TextUtils.isEmpty(appId) && !"null".equals(appId)) {
            LogUtil.debugLog("Toutiao",appId+","+channel);
            final InitConfig config = new InitConfig(appId,channel);
            config.setUriConfig(0);
            // IMEI collection is off, while automatic tracking and play tracking are on.
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setEnablePlay(true);

            // isDebug follows the SDK's own debug log switch. It turns encryption and compression
            // off, and logging and the custom logger on.
            final boolean isDebug = LogUtil.isDebugEnable();
            AppLog.setEncryptAndCompress(!isDebug);
            config.setLogEnable(isDebug);
            if (isDebug){
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable throwable) {
                        LogUtil.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!TeaAgent log", msg, throwable);
                    }
                });
            }
            // Auto start is on here, so AppLog begins without a separate start call, unlike the
            // setup in TouTiaoData.
            config.setAutoStart(true);
            // Initialised with the application context taken in onProxyCreate.
            AppLog.init(context, config);
        } else {
            LogUtil.errorLog("Toutiao", "appId null");
        }

    }
}
