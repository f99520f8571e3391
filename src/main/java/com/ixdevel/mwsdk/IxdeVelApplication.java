/*
 * Forwards Application creation and attachBaseContext to WeldeNo and ignores configuration
 * changes. attachBaseContext passes CHPlatform's stored application, which is null unless
 * CHPlatform.onAppAttachBaseContext ran first.
 */
package com.ixdevel.mwsdk;

import android.content.Context;
import android.content.res.Configuration;

import com.weldeno.api.WeldeNo;

/**
 *
 * @describe Application生命周期代理
 */
public class IxdeVelApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {

        WeldeNo.onApplicationCreate();
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        WeldeNo.attachBaseContext(CHPlatform.getInstance().getApplication(), base);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
