/*
 * Stand-in for the RePlugin plugin framework's host settings (com.qihoo360.replugin.RePluginConfig).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin;

/**
 * Settings the host hands to RePlugin.App.attachBaseContext.
 */
public class RePluginConfig {
    private boolean useHostClassIfNotFound;
    private boolean verifySign;
    private RePluginEventCallbacks eventCallbacks;
    private RePluginCallbacks callbacks;

    /**
     * Kept for completeness: in this stand-in every plugin class already comes from the host.
     */
    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClassIfNotFound) {
        this.useHostClassIfNotFound = useHostClassIfNotFound;
        return this;
    }

    /**
     * When true, install accepts only plugins whose certificate was registered through
     * RePlugin.addCertSignature.
     */
    public RePluginConfig setVerifySign(boolean verifySign) {
        this.verifySign = verifySign;
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        this.eventCallbacks = eventCallbacks;
        return this;
    }

    public RePluginConfig setCallbacks(RePluginCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    boolean isVerifySign() {
        return verifySign;
    }

    RePluginEventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
