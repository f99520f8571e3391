/*
 * Stand-in for the RePlugin plugin framework's event callbacks (com.qihoo360.replugin.RePluginEventCallbacks).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

/**
 * Install and start events; the host overrides what it wants to hear. The defaults do nothing.
 */
public class RePluginEventCallbacks {
    /**
     * Why an install was refused.
     */
    public enum InstallResult {
        /** The plugin file could not be read or does not describe a plugin. */
        READ_FAILED,
        /** Signatures are checked and the plugin's certificate is not registered. */
        VERIFY_SIGN_FAILED,
        /** The install record could not be written. */
        RECORD_FAILED
    }

    protected final Context context;

    public RePluginEventCallbacks(Context context) {
        this.context = context;
    }

    public void onInstallPluginFailed(String path, InstallResult code) {
    }

    public void onInstallPluginSucceed(PluginInfo info) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }
}
