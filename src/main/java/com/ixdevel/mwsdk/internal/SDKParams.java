/*
 * Wraps the developer config map so that reads never throw. getString falls back to "" and getInt
 * is built on getString.
 */
package com.ixdevel.mwsdk.internal;

import java.util.Map;

/**
 * 开发者配置参数（ch_developer_config*.properties）。The map is null when the file failed to
 * load; every key then reads as missing.
 */
public class SDKParams {
    private Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    /**
     * A missing key gives "", never null.
     */
    public String getString(String key) {
        if (configs == null || !configs.containsKey(key)) {
            return "";
        }
        // Only containsKey is checked, so a key that is present with a null value still returns
        // null here.
        return configs.get(key);
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public int getInt(String key) {
        try {
            // A missing key gives "", which fails to parse, and that is how it turns into 0. A
            // value of "12" gives 12.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }
}
