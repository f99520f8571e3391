/*
 * Lets a plugin call into the host by string key, synchronously or with a callback.
 */
package com.weldeno.api;

public interface PluginInvokeInterface {
    String invokeSync(String key);

    void invokeAsync(String key, PluginInvokeCallback callback);
}
