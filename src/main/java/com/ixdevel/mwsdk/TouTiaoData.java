/*
 * Reports register and purchase events to AppLog from an Activity-scoped data adapter. The
 * constructor initialises AppLog with the same TT_AppId and TT_Channel settings as
 * TouTiaoApplication, but it passes the Activity and does not turn on auto start. isSupportMethod
 * limits callers to REGISTER and Pay, which map to register and pay below.
 */
package com.ixdevel.mwsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.ixdevel.mwsdk.internal.DataAdapter;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.Arrays;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

public class TouTiaoData extends DataAdapter {
    /**
     * Checked by isSupportMethod; every other CHMethod value is reported as unsupported.
     */
    private CHMethod[] supportedMethods = {CHMethod.REGISTER, CHMethod.Pay};

    public TouTiaoData(Activity activity) {
        LogUtil.debugLog("Toutiao","TouTiaoData初始化");

        initOld(activity);
    }

    private void initOld(Activity activity) {
        SDKParams sdkParams = InternalConfig.getInstance().getSDKParams();
        String appId = sdkParams.getString("TT_AppId");
        String channel = sdkParams.getString("TT_Channel");

        if (!TextUtils.isEmpty(appId) && !"null".equals(appId)) {
            LogUtil.debugLog("Toutiao",appId+","+channel);
            final InitConfig config = new InitConfig(appId,channel);
            config.setUriConfig(0);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setEnablePlay(true);

            final boolean isDebug = LogUtil.isDebugEnable();
            AppLog.setEncryptAndCompress(!isDebug);
            config.setLogEnable(isDebug);
            if (isDebug){
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable throwable) {
                        LogUtil.d("TeaAgent log", msg, throwable);
                    }
                });
            }
            // Passes the application from CHPlatform plus the Activity given to the constructor.
            AppLog.init(CHPlatform.getInstance().getApplication(), config, activity);
        } else {
            LogUtil.errorLog("Toutiao", "appId null");
        }
    }


    private void callAfterAgree() {
        AppLog.start();
    }

    @Override
    public boolean isSupportMethod(CHMethod methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void register() {
        LogUtil.debugLog("Toutiao","register");
        // Sent with method "reg" and success true.
        GameReportHelper.onEventRegister("reg", true);
    }

    /**
     * 支付
     */
    @Override
    public void pay(JSONObject payParams) {
        LogUtil.debugLog("Toutiao","pay:"+payParams);
        String orderAmt="";
        int money = 0;
        // order_amt is parsed as a whole number and divided by 100 with integer division, so 1999
        // gives 19 and 50 gives 0.
        try {
            orderAmt = payParams.optString("order_amt");
            money  = Integer.valueOf(orderAmt);
            money = money / 100;
        } catch (Exception e) {
            LogUtil.errorLog("Toutiao", "pay error:" + orderAmt);
        }
        LogUtil.d("Toutiao","onEventPurchase",money);
        // Only amounts of at least 100 reach onEventPurchase, which gets count 1 and success true.
        if (money > 0) {
            GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, money);
        }
    }
}
