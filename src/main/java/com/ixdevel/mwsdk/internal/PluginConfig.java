/*
 * Pairs a plugin type code with the name of the class to load for it. Both are fixed when the
 * object is built, and there are no setters.
 */
package com.ixdevel.mwsdk.internal;

/**
 * One plugin entry of ch_plugin_config.xml: its type (1 user, 2 pay, 3 data) and class name.
 */
public class PluginConfig {
    private int type;
    private String className;

    /**
     * Neither value is checked here; an unknown type is kept as given.
     */
    public PluginConfig(int type, String className) {
        this.type = type;
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }
}
