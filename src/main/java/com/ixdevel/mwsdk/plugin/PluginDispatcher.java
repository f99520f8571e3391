/*
 * Fans SDK lifecycle and payment calls out to every data plugin that PluginFactory creates. Each
 * method walks the same plugins list, casts each entry to PayChannel and calls it only if
 * isSupportMethod accepts the matching CHMethod. init and postStart hand their loops to
 * UIHandler.post, while the other calls run on the caller's thread. The two choose methods fill a
 * caller-supplied list with Pay-capable plugins, one keeping plugins not named in a list of
 * strings and the other keeping only those named there.
 */
package com.ixdevel.mwsdk.plugin;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.PayChannel;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.UIHandler;
import com.ixdevel.mwsdk.internal.biz.pay.PayDataAlarm;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据插件分发器
 */
public class PluginDispatcher {

    /**
     * The instance is created lazily on the first call, with no synchronization. The plugin list
     * is built at that moment too, through the field initializer.
     */
    public static PluginDispatcher getInstance() {
        if (instance == null) {
            instance = new PluginDispatcher();
        }
        return instance;
    }

    private static PluginDispatcher instance;

    @SuppressWarnings("unchecked")
    List<Object> plugins = PluginFactory.getInstance().createDataPlugins(3);

    public PluginDispatcher() {
    }

    public void init() {
        // The plugin init calls and the alarm start run inside the posted Runnable, not before
        // init() returns.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object dataPlugin : plugins) {
                    PayChannel realDataPlugin = (PayChannel) dataPlugin;
                    if (realDataPlugin.isSupportMethod(CHMethod.INIT)) {
                        realDataPlugin.init();
                        LogUtil.debugLog("dataPlugin INIT is called : " + dataPlugin.getClass().getName());
                    }
                }
                // Started after all plugins have had init. The delay is 2 * 60 * 1000 = 120000 ms,
                // i.e. two minutes.
                PayDataAlarm.getInstance().startDelayed(2 * 60 * 1000);
            }
        });
    }

    public void postStart() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object dataPlugin : plugins) {
                    PayChannel realDataPlugin = (PayChannel) dataPlugin;
                    if (realDataPlugin.isSupportMethod(CHMethod.POST_START)) {
                        realDataPlugin.postStart();
                        LogUtil.debugLog("dataPlugin postStart is called : " + dataPlugin.getClass().getName());
                    }
                }
            }
        });
    }

    public void register() {
        // Unlike init and postStart, this and the methods below call plugins directly on the
        // current thread, in list order.
        for (Object dataPlugin : plugins) {
            PayChannel realDataPlugin = (PayChannel) dataPlugin;
            if (realDataPlugin.isSupportMethod(CHMethod.REGISTER)) {
                realDataPlugin.register();
                LogUtil.debugLog("dataPlugin REGISTER is called : " + dataPlugin.getClass().getName());
            }
        }
    }

    public void exit() {
        for (Object dataPlugin : plugins) {
            PayChannel realDataPlugin = (PayChannel) dataPlugin;
            if (realDataPlugin.isSupportMethod(CHMethod.EXIT)) {
                realDataPlugin.exit();
                LogUtil.debugLog("dataPlugin EXIT is called : " + dataPlugin.getClass().getName());
            }
        }
    }

    public void enterGame(UserExtraData userExtraData) {
        for (Object dataPlugin : plugins) {
            PayChannel realDataPlugin = (PayChannel) dataPlugin;
            if (realDataPlugin.isSupportMethod(CHMethod.ENTER_GAME)) {
                realDataPlugin.enterGame(userExtraData);
                LogUtil.debugLog("dataPlugin enterGame is called : " + dataPlugin.getClass().getName());
            }
        }
    }

    public void createOrder(PayParams payParams) {
        for (Object dataPlugin : plugins) {
            PayChannel realDataPlugin = (PayChannel) dataPlugin;
            if (realDataPlugin.isSupportMethod(CHMethod.CREATE_ORDER)) {
                realDataPlugin.createOrder(payParams);
                LogUtil.debugLog("dataPlugin createOrder is called : " + dataPlugin.getClass().getName());
            }
        }
    }

    public void pay(JSONObject data) {
        for (Object dataPlugin : plugins) {
            LogUtil.d("GetAmountAction", "pay", dataPlugin.getClass().getName());
            PayChannel realDataPlugin = (PayChannel) dataPlugin;
            // Unlike the other dispatch methods, a plugin without Pay support is logged as an
            // error rather than silently skipped.
            if (realDataPlugin.isSupportMethod(CHMethod.Pay)) {
                LogUtil.d("GetAmountAction", "pay realDataPlugin success");
                realDataPlugin.pay(data);
            } else {
                LogUtil.e("GetAmountAction", "pay", "no support");
            }
        }
    }

    /**
     * 挑选不在 exists 中且支持支付的插件
     */
    public void choosePayPlugins(List<String> exists, List<PayChannel> choosePlugins) {
        // A null exists list is treated as empty, so every Pay-capable plugin is chosen.
        if (exists == null) {
            exists = new ArrayList<>();
        }
        for (Object plugin : plugins) {
            String pluginClz = plugin.getClass().getName();
            LogUtil.d("chooseAvailablePlugin", pluginClz);
            boolean needPost = true;
            for (String entry : exists) {
                // The match is a substring check: an entry such as "com.a.PayX:sent" skips the
                // plugin named "com.a.PayX". It would also skip "com.a.Pay", whose name is a
                // prefix of the entry.
                if (entry.contains(pluginClz)) {
                    needPost = false;
                    break;
                }
            }
            if (!needPost) {
                LogUtil.e("chooseAvailablePlugin", "no need post");
                continue;
            }
            PayChannel realDataPlugin = (PayChannel) plugin;
            if (realDataPlugin.isSupportMethod(CHMethod.Pay)) {
                LogUtil.d("chooseAvailablePlugin", "hit");
                // Results are appended to choosePlugins, which is never cleared, and it must not
                // be null.
                choosePlugins.add(realDataPlugin);
            } else {
                LogUtil.e("chooseAvailablePlugin", "no support pay");
            }
        }
    }

    /**
     * 挑选在 exists 中且支持支付的插件
     */
    public void choosePayPluginsAlt(List<String> exists, List<PayChannel> choosePlugins) {
        // With a null or empty exists list, no plugin is listed, so nothing is chosen; this is the
        // opposite of choosePayPlugins.
        if (exists == null) {
            exists = new ArrayList<>();
        }
        for (Object plugin : plugins) {
            String pluginClz = plugin.getClass().getName();
            LogUtil.d("chooseAvailablePlugin2", pluginClz);
            boolean listed = false;
            for (String entry : exists) {
                // Uses the same substring test as choosePayPlugins, but here a match keeps the
                // plugin instead of skipping it.
                if (entry.contains(pluginClz)) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                LogUtil.e("chooseAvailablePlugin2", "no need post");
                continue;
            }
            PayChannel realDataPlugin = (PayChannel) plugin;
            if (realDataPlugin.isSupportMethod(CHMethod.Pay)) {
                LogUtil.d("chooseAvailablePlugin2", "hit");
                choosePlugins.add(realDataPlugin);
            } else {
                LogUtil.e("chooseAvailablePlugin2", "no support pay");
            }
        }
    }

}
