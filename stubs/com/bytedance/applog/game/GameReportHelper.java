/*
 * Stand-in for the ByteDance AppLog game events (com.bytedance.applog.game.GameReportHelper). Not
 * the real library: each call is kept by the AppLog stand-in.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register", "method", method, "success", isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.record("purchase", "type", type, "name", name, "id", id, "num", num,
                "channel", channel, "currency", currency, "success", isSuccess, "amount", amount);
    }
}
