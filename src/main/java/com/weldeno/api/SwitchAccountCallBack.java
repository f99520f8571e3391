/*
 * Single-method listener that is told switching accounts has finished.
 */
package com.weldeno.api;

/**
 * 切换账号回调
 */
public interface SwitchAccountCallBack {
    void finish();
}
