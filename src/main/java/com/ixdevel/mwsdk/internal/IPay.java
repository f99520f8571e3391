package com.ixdevel.mwsdk.internal;

import com.ixdevel.mwsdk.PayParams;

/**
 * 支付模块接口定义
 */
public interface IPay extends IPlugin {

    /**
     * Key for the pay plugin in PluginFactory's single-instance plugin map.
     */
    int PLUGIN_TYPE = 2;

    /**
     * 支付, called once the server order exists (orderID is the server order number).
     */
    void pay(PayParams data);
}
