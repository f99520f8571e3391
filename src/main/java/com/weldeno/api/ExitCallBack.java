/*
 * Single-method listener that is told the game should exit.
 */
package com.weldeno.api;

/**
 * 退出回调
 */
public interface ExitCallBack {
    void exit();
}
