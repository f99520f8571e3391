/*
 * Stand-in for the RePlugin plugin framework's plugin description (com.qihoo360.replugin.model.PluginInfo).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final int version;

    public PluginInfo(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + name + ", " + version + "}";
    }
}
