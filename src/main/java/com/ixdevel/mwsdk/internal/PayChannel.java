/*
 * Lists the SDK events a data plugin can receive: lifecycle steps, registration, entering the
 * game, order creation and a paid amount.
 */
package com.ixdevel.mwsdk.internal;

import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.UserExtraData;

import org.json.JSONObject;

/**
 * 数据插件接口定义 (plugin type 3). PluginDispatcher calls a method only when isSupportMethod
 * reports it.
 */
public interface PayChannel extends IPlugin {

    void init();

    void postStart();

    void register();

    void exit();

    void enterGame(UserExtraData data);

    /**
     * Receives the PayParams before payment, so its price is also in fen.
     */
    void createOrder(PayParams data);

    /**
     * A paid amount to report; order_amt holds it in fen.
     */
    void pay(JSONObject data);
}
