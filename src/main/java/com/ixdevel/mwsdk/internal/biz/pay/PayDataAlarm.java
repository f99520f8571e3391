/*
 * A single Runnable on the main looper drives the loop. reportNext loads the user's split list
 * through IOUtils, removes and saves the first item, hands that item to PluginDispatcher.pay, and
 * then posts itself again. start and startDelayed clear any waiting tick first. The loop stops by
 * itself when a tick finds the list empty.
 */
package com.ixdevel.mwsdk.internal.biz.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮询上报拆分金额: each tick reports the oldest split item kept for the current user
 * ({"order_amt":amount}) to the data plugins, drops it, and comes back after INTERVAL while items
 * are left.
 * Runs on the main thread.
 */
public class PayDataAlarm {

    /**
     * One minute between reports. With three items kept, the first is sent at once and the last
     * about two minutes later.
     */
    private static final long INTERVAL = 60 * 1000L;

    private static PayDataAlarm instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            reportNext();
        }
    };

    private PayDataAlarm() {
    }

    public static PayDataAlarm getInstance() {
        if (instance == null) {
            instance = new PayDataAlarm();
        }
        return instance;
    }

    /**
     * The first tick runs now.
     */
    public void start() {
        startDelayed(0);
    }

    /**
     * A tick already waiting is replaced, so there is one polling cycle at a time.
     */
    public void startDelayed(long delayMillis) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delayMillis);
    }

    private void reportNext() {
        // The user id is read on every tick, so if the user changes between ticks, polling moves
        // to the new user's list.
        Context context = CHPlatform.getInstance().getBaseContext();
        String userId = InternalConfig.getInstance().getChUserID();
        JSONArray kept = IOUtils.getSplitData(context, userId);
        if (kept.length() == 0) {
            LogUtil.d("PayDataAlarm", "no split data, stop", userId);
            return;
        }
        JSONObject data = kept.optJSONObject(0);
        // The shortened list is saved before the item is handed on, so an item is taken off the
        // list no more than once even if the dispatch throws.
        kept.remove(0);
        IOUtils.setSplitData(context, userId, kept);
        LogUtil.d("PayDataAlarm", "split pay", data, kept.length());
        PluginDispatcher.getInstance().pay(data);
        handler.postDelayed(tick, INTERVAL);
    }
}
