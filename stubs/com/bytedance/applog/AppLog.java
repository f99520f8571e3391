/*
 * Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog). Not the real
 * library and no network: it keeps everything it is told in EVENTS, in order, and logs each entry
 * through the config's ILogger when logging is on.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppLog {

    /**
     * What the app told the service, oldest first. Each entry holds "event" (init, start,
     * register, purchase) and that event's fields.
     */
    public static final List<Map<String, Object>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private static InitConfig config;
    private static boolean encryptAndCompress = true;

    public static void init(Context context, InitConfig initConfig) {
        init(context, initConfig, null);
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        record("init", "appId", initConfig.appId, "channel", initConfig.channel,
                "activity", activity == null ? null : activity.getClass().getName(),
                "encryptAndCompress", encryptAndCompress);
        if (initConfig.autoStart) {
            start();
        }
    }

    public static void setEncryptAndCompress(boolean enable) {
        // Only read when init records its entry, so calling this after init changes nothing here;
        // the real SDK applies it to its uploads.
        encryptAndCompress = enable;
    }

    public static void start() {
        record("start");
    }

    /**
     * Keeps one event; fields come as name, value pairs. Also used by game.GameReportHelper.
     */
    public static void record(String event, Object... fields) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("event", event);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            entry.put(String.valueOf(fields[i]), fields[i + 1]);
        }
        EVENTS.add(entry);
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log("AppLog " + entry, null);
        }
    }
}
