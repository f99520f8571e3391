/*
 * Receives Application lifecycle callbacks forwarded to a class named in meta-data, which is
 * created through its no-argument constructor.
 */
package com.ixdevel.mwsdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application生命周期代理，类名写在 meta-data CH_SDK_PROXY_APPLICATION_NAME / CH_GAME_PROXY_APPLICATION_NAME 中，
 * 需要无参构造
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);
}
