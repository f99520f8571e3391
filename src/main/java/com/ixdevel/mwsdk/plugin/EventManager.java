/*
 * Keeps one pay route for the whole process. Both init and report rebuild it through
 * loadPayPlugin, so the later call decides the route. A null result from the factory is stored as
 * is; it does not keep an earlier plugin.
 */
package com.ixdevel.mwsdk.plugin;

import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.fake.FakeDialogs;
import com.ixdevel.mwsdk.internal.IPay;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.utils.LogUtil;

/**
 * 支付行为路由器: the pay plugin (type 2) named in the plugin config, or the debug pay through
 * FakeDialogs when none is configured.
 */
public class EventManager {

    private static EventManager instance;

    /**
     * Null means the last load created no plugin; onOrderCreated reads this field again for every
     * order.
     */
    private IPay payPlugin;

    private EventManager() {
    }

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Called from CHPlatform.initInternal.
     */
    public void init() {
        loadPayPlugin();
    }

    /**
     * Called once the channel's own plugin config is loaded: its pay plugin replaces the one
     * created from the default config.
     */
    public void report() {
        loadPayPlugin();
    }

    private void loadPayPlugin() {
        // The factory result is cast straight to IPay and overwrites any previous plugin, even
        // when the result is null.
        payPlugin = (IPay) PluginFactory.getInstance().createPlugin(IPay.PLUGIN_TYPE);
        if (payPlugin == null) {
            LogUtil.errorLog("no pay plugin loaded, use FakeDialogs pay!!!");
        } else {
            LogUtil.debugLog("pay plugin loaded!!!");
        }
    }

    /**
     * The server order exists (orderID is its number): the order goes to the pay plugin.
     */
    public void onOrderCreated(PayParams params) {
        LogUtil.d("EventManager", "onOrderCreated", params, payPlugin);
        if (payPlugin == null) {
            FakeDialogs.postFakePay(params);
        } else {
            payPlugin.pay(params);
        }
    }
}
