/*
 * Receives an asynchronous plugin call's result as a result code plus result data.
 */
package com.weldeno.api;

public interface PluginInvokeCallback {
    void onResult(int resultCode, String resultData);
}
